package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest extends ServerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private String images;

    @Before
    public void addImage() throws Exception {
        images = StubServer.baseUrl(server) + "/notices/images/";
        Bitmap big = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dataDir, "notices/big.png"))) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int shownWidth(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void displayShowsPlaceholderThenNetworkMemoryAndDisk() throws Exception {
        String url = images + "1.png";
        ImageLoader loader = new ImageLoader(app);
        final ImageView view = new ImageView(app);
        loader.display(url, view);
        assertEquals(-1, shownWidth(view));
        waitFor(() -> shownWidth(view) == 96);

        ImageView second = new ImageView(app);
        loader.display(url, second);
        assertSame(loader.memoryCache.get(url), ((BitmapDrawable) second.getDrawable()).getBitmap());

        server.stop(0);
        final ImageView third = new ImageView(app);
        new ImageLoader(app).display(url, third);
        waitFor(() -> shownWidth(third) == 96);
    }

    @Test
    public void reusedViewShowsOnlyItsLatestUrl() throws Exception {
        final ImageLoader loader = new ImageLoader(app);
        final ImageView view = new ImageView(app);
        loader.display(images + "1.png", view);
        loader.display(images + "big.png", view);
        waitFor(() -> shownWidth(view) == 75);
        loader.executor.shutdown();
        loader.executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> shownWidth(view) == 75);
    }

    @Test
    public void loadsLeaveNoFileOpenAndACutDownloadNoCacheFile() throws Exception {
        ImageLoader loader = new ImageLoader(app);
        assertNotNull(loader.loadBitmap(images + "1.png"));
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++)
            assertNotNull(loader.loadBitmap(images + "1.png"));
        assertTrue(new File("/proc/self/fd").list().length < open + 10);

        // The connection drops after the first part of the image.
        byte[] png = Files.readAllBytes(new File(dataDir, "notices/big.png").toPath());
        server.createContext("/cut", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(png, 0, png.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        });
        String url = StubServer.baseUrl(server) + "/cut";
        assertNull(loader.loadBitmap(url));
        assertFalse(loader.diskCache.getCacheFile(url).exists());
    }

    @Test
    public void memoryCacheEvictsLeastRecentlyUsed() {
        BitmapMemoryCache cache = new BitmapMemoryCache();
        Bitmap bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        cache.setMaxSize(3 * cache.sizeOf(bm));
        cache.put("a", bm);
        cache.put("b", bm);
        cache.put("c", bm);
        cache.put("c", bm);
        assertNotNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        cache.put("d", bm);
        assertNull(cache.get("c"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("b"));
        assertNotNull(cache.get("d"));
    }
}

package cn.belrotor.launcher2.hub;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GImageLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String images;

    @Before
    public void startServer() throws Exception {
        File dataDir = tmp.newFolder();
        server = StubServer.start(0, dataDir);
        images = StubServer.baseUrl(server) + "/notices/images/";
        Bitmap big = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dataDir, "notices/big.png"))) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static int shownWidth(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void displayShowsPlaceholderThenNetworkMemoryAndDisk() throws Exception {
        String url = images + "1.png";
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        loader.display(url, view);
        assertEquals(-1, shownWidth(view));
        GNoticeTest.waitFor(() -> shownWidth(view) == 96);

        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        loader.display(url, second);
        assertSame(loader.memoryCache.get(url), ((BitmapDrawable) second.getDrawable()).getBitmap());

        server.stop(0);
        final ImageView third = new ImageView(RuntimeEnvironment.getApplication());
        new ImageLoader(RuntimeEnvironment.getApplication()).display(url, third);
        GNoticeTest.waitFor(() -> shownWidth(third) == 96);
    }

    @Test
    public void reusedViewShowsOnlyItsLatestUrl() throws Exception {
        final ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        final String first = images + "1.png";
        loader.display(first, view);
        loader.display(images + "big.png", view);
        GNoticeTest.waitFor(() -> shownWidth(view) == 75);
        loader.executor.shutdown();
        loader.executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(75, shownWidth(view));
        assertTrue(loader.isViewReused(new ImageRequest(loader, first, view)));
    }

    @Test
    public void memoryCacheEvictsLeastRecentlyUsed() {
        BitmapMemoryCache cache = new BitmapMemoryCache();
        Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        long size = cache.sizeOf(a);
        cache.setMaxSize(3 * size);
        cache.put("a", a);
        cache.put("b", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        cache.put("c", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        cache.put("c", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertNotNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        cache.put("d", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertNull(cache.get("c"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("b"));
        assertNotNull(cache.get("d"));
    }
}

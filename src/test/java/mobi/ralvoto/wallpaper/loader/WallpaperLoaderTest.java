package mobi.ralvoto.wallpaper.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.belrotor.launcher2.hub.ServerTest;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLoaderTest extends ServerTest implements ProgressListener {
	private Application app;
	private WallpaperLoader loader;
	private ArrayList categories;
	private final List<Integer> opened = new ArrayList<>();
	private Bitmap image;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		loader = new WallpaperLoader(app, this);
	}

	@After
	public void tearDown() {
		loader.release();
	}

	private void loadList() throws InterruptedException {
		loader.loadList(60);
		waitFor(() -> loader.getItem(-100, 59) != null);
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onCategoriesLoaded(ArrayList list) {
		categories = list;
	}

	@Override
	public void onItemsLoaded(int type, ArrayList items) {
	}

	@Override
	public void onThumbnailLoaded(int type, int index, Bitmap bitmap) {
	}

	@Override
	public void onImageLoaded(int type, int index, Bitmap bitmap) {
		opened.add(index);
		image = bitmap;
	}

	@Test
	public void splitsCategoryIntoPagesAndPreloadsLaterPages() throws Exception {
		loader.refreshCategories();
		waitFor(() -> categories != null);
		loader.loadPage(2);
		waitFor(() -> loader.getItem(2, 99) != null);
		assertNull(loader.getItem(2, 100));
		for (int expected : new int[] { 200, 250 }) {
			for (int i = 0; i < 5; i++)
				loader.loadAt(2, i);
			waitFor(() -> loader.getItem(2, expected - 1) != null);
		}
		assertNull(loader.getItem(2, 250));
		assertEquals("shape100", loader.getItem(2, 100).title);
		assertEquals("shape249", loader.getItem(2, 249).title);
	}

	@Test
	public void anotherCategoryChosenBeforeThePageArrivesShowsOnlyItsOwn() throws Exception {
		loader.refreshCategories();
		waitFor(() -> categories != null);
		loader.loadPage(2);
		Thread.sleep(20); // Shapes' first page is on its way when Colors is chosen
		loader.loadPage(1);
		waitFor(() -> loader.getItem(1, 11) != null);
		Thread.sleep(300);
		assertEquals("color000", loader.getItem(1, 0).title);
		assertNull(loader.getItem(1, 12));
	}

	@Test
	public void tellsSizeInBytesBelowOneKilobyte() throws Exception {
		loadList();
		long small = new File(dataDir, "wallpaper/Colors/color000.png").length();
		long big = new File(dataDir, "wallpaper/Shapes/shape000.png").length();
		assertEquals(small + "Bytes", loader.getItem(-100, 0).fileSize);
		assertEquals("16x10", loader.getItem(-100, 0).dimensions);
		assertEquals(big / 1024 + "KB", loader.getItem(-100, 12).fileSize);
	}

	@Test
	public void newFullSizeRequestCancelsTheEarlierOne() throws Exception {
		loadList();
		loader.move(-100, 12, Direction.CURRENT);
		loader.move(-100, 12, Direction.NEXT);
		waitFor(() -> !opened.isEmpty());
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(13), opened);
	}

	@Test
	public void keepsDownloadsOnDiskAndDropsPartialOnes() throws Exception {
		loadList();
		ImageItem item = loader.getItem(-100, 12);
		loader.move(-100, 12, Direction.CURRENT);
		waitFor(() -> image != null);
		assertNotNull(FileStorage.getCachedFile(app, item.url));
		server.stop(0);
		item.previewRef = null;
		image = null;
		loader.move(-100, 12, Direction.CURRENT);
		waitFor(() -> image != null);
		assertEquals(320, image.getWidth());

		server = StubServer.start(0, dataDir);
		server.createContext("/broken", ex -> {
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			out.write(new byte[3000]);
			out.flush();
			throw new RuntimeException("connection lost");
		});
		String broken = StubServer.baseUrl(server) + "/broken/a.png";
		assertNull(loader.loadBitmap(-600, broken, 10000, true, new LoadTask(-600)));
		assertNull(FileStorage.getCachedFile(app, broken));

		String url = StubServer.baseUrl(server) + "/wallpaper/files/Shapes/shape001.png";
		LoadTask cancelled = new LoadTask(-600);
		cancelled.cancel(true);
		assertNull(loader.loadBitmap(-600, url, 0, true, cancelled));
		assertNull(FileStorage.getCachedFile(app, url));
	}

	@Test
	public void cancelledDownloadLetsGoOfItsConnection() throws Exception {
		// The server answers one request at a time and blocks writing this body until it is read
		// or its connection closed.
		server.createContext("/big", ex -> {
			ex.sendResponseHeaders(200, 1 << 24);
			ex.getResponseBody().write(new byte[1 << 24]);
			ex.close();
		});
		LoadTask cancelled = new LoadTask(0);
		cancelled.cancel(true);
		assertNull(loader.loadBitmap(0, StubServer.baseUrl(server) + "/big/a.png", 0, true, cancelled));
		String url = StubServer.baseUrl(server) + "/wallpaper/files/Shapes/shape001.png";
		assertNotNull(loader.loadBitmap(0, url, 0, true, new LoadTask(0)));
	}

	@Test
	public void saveFailsWithoutStorageOrCachedCopy() {
		ImageItem item = new ImageItem();
		item.url = StubServer.baseUrl(server) + "/wallpaper/files/Shapes/shape002.png";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		item.saveAndNotify(app, "ok", "failed");
		assertEquals("failed", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		item.saveAndNotify(app, "ok", "no copy");
		assertEquals("no copy", ShadowToast.getTextOfLatestToast());
	}
}

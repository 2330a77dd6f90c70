package mobi.ralvoto.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.belrotor.launcher2.CustomGallery;
import mobi.ralvoto.launcher6pro.R;
import mobi.ralvoto.wallpaper.loader.Category;
import mobi.ralvoto.wallpaper.loader.ImageItem;
import cn.belrotor.launcher2.hub.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class WallpaperOnlineTest extends ServerTest {
	private WallpaperOnlineActivity activity;
	private CustomGallery gallery;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(WallpaperOnlineActivity.class).setup().get();
		gallery = (CustomGallery) activity.findViewById(R.id.wallpaper_gallery);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void open(int position) throws InterruptedException {
		waitFor(() -> gallery.getAdapter().getCount() == WallpaperOnlineActivity.LIST_SIZE);
		gallery.performItemClick(null, position, position);
		waitFor(() -> activity.openBitmap != null);
	}

	@Test
	public void showsPlaceholdersThenListsCategoriesAndPages() throws Exception {
		Adapter adapter = gallery.getAdapter();
		assertEquals(12, adapter.getCount());
		assertNull(((ImageItem) adapter.getItem(0)).url);
		waitFor(() -> gallery.getAdapter().getCount() == 60);
		assertEquals("Latest", text(R.id.wallpaper_title));

		activity.findViewById(R.id.wallpaper_tab_two).performClick();
		waitFor(() -> gallery.getAdapter().getCount() == 60);
		assertEquals("Popular", text(R.id.wallpaper_title));

		activity.findViewById(R.id.wallpaper_tab_categories).performClick();
		waitFor(() -> gallery.getAdapter().getCount() == 2);
		Category shapes = (Category) gallery.getAdapter().getItem(1);
		assertEquals("Shapes", shapes.name);
		assertEquals(250, shapes.count);
		gallery.performItemClick(null, 1, 1);
		waitFor(() -> gallery.getAdapter().getCount() == 100);
		assertEquals("Shapes", text(R.id.wallpaper_title));
		assertEquals("shape099", ((ImageItem) gallery.getAdapter().getItem(99)).title);
	}

	@Test
	public void loadsThumbnailsOpensFullSizeAndWraps() throws Exception {
		waitFor(() -> gallery.getAdapter().getCount() == 60
				&& ((ImageItem) gallery.getAdapter().getItem(0)).thumbRef != null);
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.wallpaper_progress);
		gallery.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(0, progress.getProgress());
		waitFor(() -> activity.openBitmap != null);
		assertEquals(100, progress.getProgress());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(16, activity.openBitmap.getWidth());

		activity.openBitmap = null;
		activity.findViewById(R.id.wallpaper_previous).performClick();
		waitFor(() -> activity.openBitmap != null);
		ImageItem last = (ImageItem) gallery.getAdapter().getItem(59);
		assertTrue(text(R.id.wallpaper_info).startsWith(last.title + " "));
		activity.openBitmap = null;
		activity.findViewById(R.id.wallpaper_next).performClick();
		waitFor(() -> activity.openBitmap != null);
		assertEquals("color000", text(R.id.wallpaper_info).split(" ")[0]);
	}

	@Test
	public void savesToPicturesAndSetsWallpaper() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(12);
		ImageItem item = (ImageItem) gallery.getAdapter().getItem(12);
		activity.findViewById(R.id.wallpaper_save).performClick();
		assertEquals("Saved to Pictures", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				item.url.hashCode() + ".png");
		assertTrue(saved.length() > 0);

		boolean[] told = new boolean[1];
		WallpaperOnlineActivity.setListener(() -> told[0] = true);
		activity.findViewById(R.id.wallpaper_set).performClick();
		assertTrue(told[0]);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		WallpaperOnlineActivity.setListener(null);
	}
}

/*
 * WallpaperLoader does the loading and reports back through the ProgressListener methods here.
 * Each list or category answer is shown only if its type is still the one the gallery shows.
 * Choosing a wallpaper fixes openType and openPos, and the full image later arrives in
 * onImageLoaded, which fills the preview. The previous, next, save and set buttons act on that
 * opened entry, while the tabs only change what the gallery shows. The static listener outlives
 * the activity.
 */
package mobi.ralvoto.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import cn.belrotor.launcher2.CustomGallery;
import mobi.ralvoto.launcher6pro.R;
import mobi.ralvoto.wallpaper.loader.Category;
import mobi.ralvoto.wallpaper.loader.Direction;
import mobi.ralvoto.wallpaper.loader.ImageItem;
import mobi.ralvoto.wallpaper.loader.ProgressListener;
import mobi.ralvoto.wallpaper.loader.WallpaperLoader;

/**
 * Online wallpapers: the two lists and the categories in a gallery of thumbnails, the opened
 * wallpaper above it. Setting a wallpaper tells the listener and returns RESULT_OK.
 */
public class WallpaperOnlineActivity extends Activity implements ProgressListener {
	/**
	 * Called after setBitmap succeeds, just before the activity finishes.
	 */
	public interface OnWallpaperSetListener {
		void onWallpaperSet();
	}

	/** Size asked of the two lists. */
	static final int LIST_SIZE = 60;

	/**
	 * Static, so it stays set across activity instances until it is replaced; setListener(null)
	 * clears it.
	 */
	private static OnWallpaperSetListener wallpaperListener;

	/**
	 * Created in onCreate and released in onDestroy.
	 */
	WallpaperLoader loader;
	/** What the gallery shows: -100, -200, -300 for the categories, or a category id. */
	int shownType = -100;
	/**
	 * Holds Category or ImageItem objects. showEntries replaces the whole list rather than
	 * changing it in place.
	 */
	ArrayList entries = new ArrayList();
	/** The list and position of the opened wallpaper; position -1 while none is open. */
	int openType;
	int openPos = -1;
	/**
	 * The last image delivered to onImageLoaded, or null after a failed load. The set button does
	 * nothing while it is null.
	 */
	Bitmap openBitmap;

	private CustomGallery gallery;
	private ThumbAdapter adapter;
	private ImageView preview;
	private ProgressBar progress;
	private TextView title;
	private TextView info;

	public static void setListener(OnWallpaperSetListener listener) {
		wallpaperListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_online);
		gallery = (CustomGallery) findViewById(R.id.wallpaper_gallery);
		preview = (ImageView) findViewById(R.id.wallpaper_preview);
		progress = (ProgressBar) findViewById(R.id.wallpaper_progress);
		title = (TextView) findViewById(R.id.wallpaper_title);
		info = (TextView) findViewById(R.id.wallpaper_info);
		adapter = new ThumbAdapter();
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes entries, the same list the adapter shows.
				choose(position);
			}
		});
		View.OnClickListener buttons = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButton(v.getId());
			}
		};
		// One listener serves all seven buttons, and onButton branches on the view id.
		for (int id : new int[] { R.id.wallpaper_tab_one, R.id.wallpaper_tab_two,
				R.id.wallpaper_tab_categories, R.id.wallpaper_previous, R.id.wallpaper_next,
				R.id.wallpaper_save, R.id.wallpaper_set })
			findViewById(id).setOnClickListener(buttons);

		// The activity is its own ProgressListener, so the loader's callbacks arrive in the
		// methods below.
		loader = new WallpaperLoader(this, this);
		// Starts on the first list, which matches the initial shownType.
		show(-100);
	}

	@Override
	protected void onDestroy() {
		loader.release();
		super.onDestroy();
	}

	void show(int type) {
		// Set before the load starts, so later callbacks for an earlier type fail the type checks
		// and are dropped.
		shownType = type;
		if (type == -100) {
			loader.loadList(LIST_SIZE);
		} else if (type == -200) {
			loader.loadSecond(LIST_SIZE);
		} else if (type == -300) {
			// Categories and category pages set their title here. The two lists get theirs when
			// their items arrive.
			title.setText(R.string.wallpaper_categories);
			loader.refreshCategories();
		} else {
			title.setText(loader.getTitle(type));
			loader.loadPage(type);
		}
	}

	/**
	 * A category opens its pages; a wallpaper opens full size.
	 */
	void choose(int position) {
		Object entry = entries.get(position);
		if (entry instanceof Category) {
			show(((Category) entry).id);
		} else if (((ImageItem) entry).url != null) {
			// Records the list the wallpaper came from, so previous and next stay in that list
			// even after the tabs change the gallery.
			openType = shownType;
			progress.setProgress(0);
			progress.setVisibility(View.VISIBLE);
			// The index that move returns becomes openPos and is also given to setCurrentIndex.
			openPos = loader.move(openType, position, Direction.CURRENT);
			loader.setCurrentIndex(openPos);
		}
	}

	void onButton(int id) {
		if (id == R.id.wallpaper_tab_one) {
			show(-100);
		} else if (id == R.id.wallpaper_tab_two) {
			show(-200);
		} else if (id == R.id.wallpaper_tab_categories) {
			show(-300);
		} else if (openPos < 0) {
			return;
		} else if (id == R.id.wallpaper_previous || id == R.id.wallpaper_next) {
			// The bar restarts at 0 here and is hidden again in onImageLoaded.
			progress.setProgress(0);
			progress.setVisibility(View.VISIBLE);
			openPos = loader.move(openType, openPos,
					id == R.id.wallpaper_next ? Direction.NEXT : Direction.PREVIOUS);
			loader.setCurrentIndex(openPos);
		} else if (id == R.id.wallpaper_save) {
			// The two strings are the messages for a successful and a failed save.
			loader.getItem(openType, openPos).saveAndNotify(this,
					getString(R.string.wallpaper_saved), getString(R.string.wallpaper_save_failed));
		} else if (id == R.id.wallpaper_set && openBitmap != null) {
			try {
				WallpaperManager.getInstance(this).setBitmap(openBitmap);
			} catch (IOException e) {
				// A failed setBitmap keeps the activity open and does not tell the listener.
				Toast.makeText(this, R.string.wallpaper_load_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			if (wallpaperListener != null)
				wallpaperListener.onWallpaperSet();
			// Leaving any other way gives the default RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onProgress(int value) {
		progress.setProgress(value);
	}

	@Override
	public void onCategoriesLoaded(ArrayList categories) {
		// Categories that arrive after the user has left the category view are dropped.
		if (shownType == -300)
			showEntries(categories);
	}

	@Override
	public void onItemsLoaded(int type, ArrayList items) {
		if (type != shownType)
			return;
		// The two lists take their title from the loader here; categories and category pages set
		// theirs in show.
		if (type == -100 || type == -200)
			title.setText(loader.getTitle(type));
		showEntries(items);
	}

	@Override
	public void onThumbnailLoaded(int type, int index, Bitmap bitmap) {
		// Refreshes the whole gallery, and getView then finds the new thumbnail through the
		// entry's SoftReference.
		if (type == shownType)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onImageLoaded(int type, int index, Bitmap bitmap) {
		// The bar hides whether the load worked or not.
		progress.setVisibility(View.GONE);
		openBitmap = bitmap;
		preview.setImageBitmap(bitmap);
		// Null means the load failed: the info line is cleared and openBitmap is now null, which
		// disables set.
		if (bitmap == null) {
			info.setText(null);
			Toast.makeText(this, R.string.wallpaper_load_failed, Toast.LENGTH_SHORT).show();
		} else {
			ImageItem item = loader.getItem(type, index);
			info.setText(item.title + "  " + item.dimensions + "  " + item.fileSize);
		}
	}

	private void showEntries(ArrayList list) {
		// Copies the list under the WallpaperLoader class lock, so later changes to the loader's
		// list do not change what the adapter shows.
		synchronized (WallpaperLoader.class) {
			entries = new ArrayList(list);
		}
		// The refresh comes after the swap so the gallery reads the new size.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Thumbnails of the shown entries; one not loaded yet shows the placeholder and is asked for.
	 */
	class ThumbAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused. A new view is 72 dp square, 216 pixels at density 3.0,
			// cropped to fill.
			ImageView view = (ImageView) convertView;
			if (view == null) {
				int size = (int) (72 * getResources().getDisplayMetrics().density);
				view = new ImageView(WallpaperOnlineActivity.this);
				view.setLayoutParams(new Gallery.LayoutParams(size, size));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			Object entry = entries.get(position);
			SoftReference ref;
			String url;
			if (entry instanceof Category) {
				ref = ((Category) entry).thumbRef;
				url = ((Category) entry).thumbnailUrl;
			} else {
				ref = ((ImageItem) entry).thumbRef;
				url = ((ImageItem) entry).thumbnailUrl;
			}
			// A thumbnail the system has reclaimed under memory pressure reads as null and is
			// asked for again.
			Bitmap thumb = ref == null ? null : (Bitmap) ref.get();
			// The selected thumbnail is fully opaque and the rest are half transparent. This is
			// worked out again on each getView.
			view.setAlpha(position == gallery.getSelectedItemPosition() ? 1f : 0.5f);
			if (thumb != null) {
				view.setImageBitmap(thumb);
			} else {
				view.setImageResource(R.drawable.wallpaper_placeholder);
				// Entries without a thumbnail url keep the placeholder. Any other missing
				// thumbnail is requested again on every getView until onThumbnailLoaded refreshes
				// the gallery.
				if (url != null)
					loader.loadAt(shownType, position);
			}
			return view;
		}
	}
}

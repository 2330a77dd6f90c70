/*
 * Implemented by the UI. The callbacks in this package call every method except onProgress, and
 * they pass type and index through unchanged.
 */
package mobi.ralvoto.wallpaper.loader;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Receives the loader's results on the UI thread. A null bitmap in onImageLoaded means the
 * full-size image failed to load.
 */
public interface ProgressListener {
	void onProgress(int progress);

	void onCategoriesLoaded(ArrayList categories);

	void onItemsLoaded(int type, ArrayList items);

	void onThumbnailLoaded(int type, int index, Bitmap bitmap);

	void onImageLoaded(int type, int index, Bitmap bitmap);
}

/*
 * Runs on the UI thread for an image request. It stores the bitmap as a soft reference on the
 * object that asked for it, then reports it with the type and index given at construction.
 */
package mobi.ralvoto.wallpaper.loader;

import java.lang.ref.SoftReference;

/**
 * Keeps the loaded bitmap on its item or category and hands it to the listener. A failed
 * full-size load is reported with a null bitmap.
 */
class ImageLoadCallback implements LoadRequest.Handler {
	private final WallpaperLoader loader;
	private final Object originator;
	private final boolean forcePreview;
	private final int type;
	private final int index;

	ImageLoadCallback(WallpaperLoader loader, Object originator, boolean forcePreview, int type,
			int index) {
		this.loader = loader;
		this.originator = originator;
		this.forcePreview = forcePreview;
		this.type = type;
		this.index = index;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		// Runs first, so the task leaves the running set even when nothing is stored or reported.
		WallpaperLoader.runningTasks.remove(task);
		// For a full-size load the originator must be an ImageItem; the listener is called even
		// when the bitmap is null.
		if (forcePreview) {
			if (req.bitmap != null)
				((ImageItem) originator).previewRef = new SoftReference(req.bitmap);
			loader.listener.onImageLoaded(type, index, req.bitmap);
		} else if (req.bitmap != null) {
			if (originator instanceof Category)
				((Category) originator).thumbRef = new SoftReference(req.bitmap);
			else
				((ImageItem) originator).thumbRef = new SoftReference(req.bitmap);
			loader.listener.onThumbnailLoaded(type, index, req.bitmap);
		}
	}
}

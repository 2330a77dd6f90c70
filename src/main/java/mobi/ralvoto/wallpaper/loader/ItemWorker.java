/*
 * Background step for one item's full-size image. It sets the thread priority, fetches through
 * loader.loadBitmap with the byte count parsed from the item's fileSize, and, unless this is a
 * preload, stores the result on the item.
 */
package mobi.ralvoto.wallpaper.loader;

import android.os.Process;

import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * Downloads an item's full-size image into the disk cache at the given thread priority; a
 * request that is not a preload also keeps the bitmap on the item.
 */
class ItemWorker implements LoadRequest.Handler {
	private final WallpaperLoader loader;
	private final ImageItem item;
	private final int priority;
	private final boolean preload;

	ItemWorker(WallpaperLoader loader, ImageItem item, int priority, boolean preload) {
		this.loader = loader;
		this.item = item;
		this.priority = priority;
		this.preload = preload;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		// Changes the priority of the current thread, and the change stays on that thread after
		// this returns.
		Process.setThreadPriority(priority);
		try {
			req.bitmap = loader.loadBitmap(0, item.url, ImageLoadWorker.bytes(item.fileSize),
					true, task);
		} catch (IOException e) {
			// On an IOException, req.bitmap and the item are left untouched.
			return;
		}
		// A preload leaves previewRef alone, so the item only gains a preview from a request that
		// is not a preload.
		if (!preload && req.bitmap != null)
			item.previewRef = new SoftReference(req.bitmap);
	}
}

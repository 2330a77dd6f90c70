/*
 * Background step of an image request; it hands the url to loader.loadBitmap and leaves the
 * result, or null on an IOException, in req.bitmap for the callback.
 */
package mobi.ralvoto.wallpaper.loader;

import java.io.IOException;

/**
 * Loads a thumbnail or, with forcePreview, a full-size image through the disk cache.
 */
class ImageLoadWorker implements LoadRequest.Handler {
	private final WallpaperLoader loader;
	private final boolean forcePreview;
	private final Object originator;
	private final int type;
	private final String url;

	ImageLoadWorker(WallpaperLoader loader, boolean forcePreview, Object originator, int type,
			String url) {
		this.loader = loader;
		this.forcePreview = forcePreview;
		this.originator = originator;
		this.type = type;
		this.url = url;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		// Only a full-size load passes an expected byte count, parsed from the item's fileSize; a
		// thumbnail passes 0.
		int size = forcePreview ? bytes(((ImageItem) originator).fileSize) : 0;
		try {
			req.bitmap = loader.loadBitmap(type, url, size, true, task);
		} catch (IOException e) {
			req.bitmap = null;
		}
	}

	/**
	 * Reads back ImageItem.fileSize ("512Bytes", "3KB"); 0 when unknown.
	 */
	static int bytes(String size) {
		// Examples: "3KB" gives 3 * 1024 = 3072, and "512Bytes" loses its last five characters and
		// gives 512. A null, or a text in any other form such as "2MB", throws inside the try and
		// gives 0.
		try {
			if (size.endsWith("KB"))
				return Integer.parseInt(size.substring(0, size.length() - 2)) * 1024;
			return Integer.parseInt(size.substring(0, size.length() - 5));
		} catch (RuntimeException e) {
			return 0;
		}
	}
}

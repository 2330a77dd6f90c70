/*
 * Reads a url's cached download back as a bitmap, checking that the file exists before decoding
 * it.
 */
package mobi.ralvoto.wallpaper.loader;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmaps kept on this device: the cached copy of url, or null.
 */
class BitmapCache {
	static Bitmap load(Context context, String url) {
		return FileStorage.getCachedFile(context, url) == null ? null
				: BitmapDecoder.decode(FileStorage.getCachePath(context, url));
	}
}

package mobi.ralvoto.wallpaper.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a file, halving the size until the longer side fits MAX_SIDE.
 */
class BitmapDecoder {
	static final int MAX_SIDE = 2048;

	static Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}

/*
 * Decodes an image file in two passes over the same bytes: the first reads only the bounds, and
 * the second decodes the pixels at the sample size those bounds call for.
 */
package mobi.ralvoto.wallpaper.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Decodes a file, halving the size until the longer side fits MAX_SIDE; null when unreadable.
 */
class BitmapDecoder {
	static final int MAX_SIDE = 2048;

	static Bitmap decode(String path) {
		byte[] data;
		try {
			data = Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		// Example: a 5000-pixel long side gives 5000/2 = 2500, still over 2048, so sample becomes
		// 4 and the bitmap is about 1250 pixels.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}

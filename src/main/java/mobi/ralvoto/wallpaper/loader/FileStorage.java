/*
 * Maps each url to one file, named by the url's MD5 hex digest, in a "wallpaper" folder under the
 * app's cache directory. Every method builds its path through getCachePath, so a lookup, a write
 * and a delete for the same url always meet the same file.
 */
package mobi.ralvoto.wallpaper.loader;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache of downloads: one file per url under the app's cache directory.
 */
class FileStorage {

	static File getCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "wallpaper");
		// Called on every lookup, so the folder exists again even after the system clears the
		// cache; the result is ignored, because it is false when the folder is already there.
		dir.mkdirs();
		return dir;
	}

	static String getCachePath(Context context, String url) {
		return new File(getCacheDir(context), key(url)).getPath();
	}

	/**
	 * Returns null when url has no cached copy.
	 */
	static File getCachedFile(Context context, String url) {
		File file = new File(getCachePath(context, url));
		return file.exists() ? file : null;
	}

	/**
	 * Returns null when the file cannot be opened for writing; otherwise the caller owns the
	 * stream and must close it.
	 */
	static FileOutputStream openCacheOutput(Context context, String url) {
		try {
			return new FileOutputStream(getCachePath(context, url));
		} catch (IOException e) {
			return null;
		}
	}

	static void deleteCached(Context context, String url) {
		new File(getCachePath(context, url)).delete();
	}

	private static String key(String url) {
		try {
			StringBuilder sb = new StringBuilder();
			// Each of the 16 digest bytes becomes two lowercase hex digits, so the name has 32
			// characters; a negative byte such as -1 formats as "ff".
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			// Fallback name from String.hashCode; two urls with the same hash would share one
			// file.
			return Integer.toHexString(url.hashCode());
		}
	}
}

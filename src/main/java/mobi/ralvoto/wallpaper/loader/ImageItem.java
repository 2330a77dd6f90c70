/*
 * Holds one wallpaper's metadata, filled in by WallpaperLoader.copyPhotos, plus soft references to
 * its decoded thumbnail and full-size bitmaps so memory pressure can reclaim them. saveAndNotify
 * is the entry point for saving: it checks for a url and mounted external storage, then
 * saveToPictures takes the file already cached for that url, copies it into the public Pictures
 * directory with copyFile and asks the media scanner to index it. A short toast shows either the
 * success or the failure text.
 */
package mobi.ralvoto.wallpaper.loader;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * A data structure for wallpaper item
 *
 */
public class ImageItem {

	/**
	 * title of wallpaper
	 */
	public String title;

	/**
	 * description of wallpaper
	 */
	public String description;

	/**
	 * full-size image url
	 */
	public String url;

	/**
	 * thumbnail url
	 */
	public String thumbnailUrl;

	/**
	 * file size of original wallpaper
	 */
	public String fileSize;

	public String thumb;

	/**
	 * rating of wallpaper
	 */
	public int rating;

	/**
	 * id of wallpaper
	 */
	public int id;

	/**
	 * dimension of original wallpaper (width & height)
	 */
	public String dimensions;

	/**
	 * loaded thumbnail
	 */
	public SoftReference thumbRef;
	/**
	 * loaded full-size image
	 */
	public SoftReference previewRef;
	protected String localPath;

	public boolean isValid() {
		if (localPath != null && localPath.length() > 0) {

		}

		return true;
	}

	/**
	 * Returns false, without copying, when no cached file exists for the name or the name has no
	 * dot to take an extension from.
	 */
	private Boolean saveToPictures(Context context, String name) {
		File extPicPath = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!extPicPath.exists()) {
			extPicPath.mkdir();
		}
		File src = FileStorage.getCachedFile(context, name);
		if (src == null)
			return false;
		int dot = name.lastIndexOf(".");
		if (dot == -1) {
			return false;
		}

		String ext = name.substring(dot);
		// The file name is the name's hash plus its extension, for example ".jpg", so saving the
		// same url again writes over the same destination.
		File dst = new File(extPicPath, String.valueOf(name.hashCode()) + ext);

		try {
			dst.createNewFile();
			copyFile(src, dst);
			// Scanning makes the new file show up in gallery apps without waiting for a full media
			// scan.
			MediaScannerConnection.scanFile(context, new String[] { dst.getPath() }, null, null);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void saveAndNotify(Context context, String success, String failed) {
	
		// A null url, unmounted storage or a failed copy all show the same failure text.
		if (url != null
				&& Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			if (saveToPictures(context, url)) {
				Toast.makeText(context, success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, failed, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies in 5 KB chunks and passes any IOException on to the caller; the finally block closes
	 * every stream even when a read or write fails.
	 */
	public void copyFile(File src, File dst) throws IOException {
		FileInputStream in = new FileInputStream(src);
		BufferedInputStream bufferin = new BufferedInputStream(in);
		FileOutputStream out = new FileOutputStream(dst);
		BufferedOutputStream bufferout = new BufferedOutputStream(out);
		// Transfer bytes from in to out
		int count = 1024 * 5;
		byte[] buf = new byte[count];
		int read;
		try {
			while ((read = bufferin.read(buf)) != -1) {
				bufferout.write(buf, 0, read);
			}
			bufferout.flush();
		} finally {
			bufferin.close();
			bufferout.close();
			out.close();
			in.close();
		}
	}
}

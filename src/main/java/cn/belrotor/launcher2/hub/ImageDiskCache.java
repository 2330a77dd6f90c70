/*
 * Picks the directory for cached image files. It uses "launcher-images" under app directory 5 when
 * external storage is mounted, and otherwise the app's internal cache directory, creating the
 * directory if it is missing. getCacheFile maps a URL to a file in that directory.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.os.Environment;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.util.DirManager;

import java.io.File;

public class ImageDiskCache {

	private File cacheDir;

	/** 使用系统的SD卡作为缓存目录 */
	public ImageDiskCache(Context context) {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
		    
		    String cache = LauncherApplication.getAppUtils().getDirPath(5);
		    // The parent directory is made sure to exist before the child path is built.
		    DirManager.getInstance(context).ensureDir(5); // 保证目录存在
		    
		    cacheDir = new File(cache, "launcher-images");
		    
		} else {
			cacheDir = context.getCacheDir();
		}

		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public File getCacheFile(String url) {
		// The file name is the decimal hashCode of the URL, so it can carry a minus sign; a null
		// url throws NullPointerException.
		String filename = String.valueOf(url.hashCode());
		return new File(cacheDir, filename);
	}
}

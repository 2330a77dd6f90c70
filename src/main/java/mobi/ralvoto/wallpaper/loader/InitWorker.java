/*
 * Background step of start-up: it makes sure the cache folder exists, then fills the loader's own
 * category list.
 */
package mobi.ralvoto.wallpaper.loader;

import android.content.Context;

/**
 * Fetches the categories into the loader's list when it is still empty.
 */
class InitWorker implements LoadRequest.Handler {
	private final WallpaperLoader loader;
	private final Context context;

	InitWorker(WallpaperLoader loader, Context context) {
		this.loader = loader;
		this.context = context;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		// Called only for the side effect of getCacheDir, which creates the folder.
		FileStorage.getCacheDir(context);
		// A fresh request of type -300 wraps loader.categories itself and has no handlers, so the
		// fetched categories land directly in the loader's list.
		loader.fillRequest(task, new LoadRequest(-300, loader.categories, null, null), false);
	}
}

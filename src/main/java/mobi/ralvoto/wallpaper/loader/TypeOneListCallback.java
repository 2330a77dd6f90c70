/*
 * Finishes the -100 request: it removes the task from WallpaperLoader.runningTasks and reports
 * req.photos under -100.
 */
package mobi.ralvoto.wallpaper.loader;

/**
 * Hands list -100 to the listener.
 */
class TypeOneListCallback implements LoadRequest.Handler {
	private final WallpaperLoader loader;

	TypeOneListCallback(WallpaperLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		WallpaperLoader.runningTasks.remove(task);
		loader.listener.onItemsLoaded(-100, req.photos);
	}
}

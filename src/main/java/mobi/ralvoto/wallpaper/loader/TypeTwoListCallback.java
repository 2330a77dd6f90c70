/*
 * Finishes the -200 request: it removes the task from WallpaperLoader.runningTasks and reports
 * req.photos under -200.
 */
package mobi.ralvoto.wallpaper.loader;

/**
 * Hands list -200 to the listener.
 */
class TypeTwoListCallback implements LoadRequest.Handler {
	private final WallpaperLoader loader;

	TypeTwoListCallback(WallpaperLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		WallpaperLoader.runningTasks.remove(task);
		loader.listener.onItemsLoaded(-200, req.photos);
	}
}

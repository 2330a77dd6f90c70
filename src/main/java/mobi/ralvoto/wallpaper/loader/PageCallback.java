/*
 * Finishes a page request: it removes the task from WallpaperLoader.runningTasks and reports
 * req.photos under req.type.
 */
package mobi.ralvoto.wallpaper.loader;

/**
 * Hands the category's items, now holding the page, to the listener.
 */
class PageCallback implements LoadRequest.Handler {
	private final WallpaperLoader loader;

	PageCallback(WallpaperLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		WallpaperLoader.runningTasks.remove(task);
		loader.listener.onItemsLoaded(req.type, req.photos);
	}
}

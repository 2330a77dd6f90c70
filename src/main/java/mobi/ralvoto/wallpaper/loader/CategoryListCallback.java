/*
 * Finishes a category-list request: it removes the task from WallpaperLoader.runningTasks, then
 * passes req.categories to the listener.
 */
package mobi.ralvoto.wallpaper.loader;

/**
 * Hands the categories to the listener.
 */
class CategoryListCallback implements LoadRequest.Handler {
	private final WallpaperLoader loader;

	CategoryListCallback(WallpaperLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		WallpaperLoader.runningTasks.remove(task);
		loader.listener.onCategoriesLoaded(req.categories);
	}
}

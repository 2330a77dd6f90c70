/*
 * Background step of a category-list request; all of the work is in loader.fillRequest.
 */
package mobi.ralvoto.wallpaper.loader;

/**
 * Fetches the categories into the request's list when it is empty.
 */
class CategoryListWorker implements LoadRequest.Handler {
	private final WallpaperLoader loader;

	CategoryListWorker(WallpaperLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		// PageWorker passes true here, while the list workers pass false.
		loader.fillRequest(task, req, false);
	}
}

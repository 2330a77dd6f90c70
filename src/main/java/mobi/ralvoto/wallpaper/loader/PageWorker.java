/*
 * Background step of a page request; all of the work is in loader.fillRequest, called with true as
 * its last argument.
 */
package mobi.ralvoto.wallpaper.loader;

/**
 * Fetches one page of a category and appends it to the category's items.
 */
class PageWorker implements LoadRequest.Handler {
	private final WallpaperLoader loader;

	PageWorker(WallpaperLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		loader.fillRequest(task, req, true);
	}
}

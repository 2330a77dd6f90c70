/*
 * Background step of the -200 request; all of the work is in loader.fillRequest, called with
 * false.
 */
package mobi.ralvoto.wallpaper.loader;

/**
 * Fetches list -200, replacing what it held.
 */
class TypeTwoListWorker implements LoadRequest.Handler {
	private final WallpaperLoader loader;

	TypeTwoListWorker(WallpaperLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		loader.fillRequest(task, req, false);
	}
}

/*
 * Background step of the -100 request; all of the work is in loader.fillRequest, called with
 * false.
 */
package mobi.ralvoto.wallpaper.loader;

/**
 * Fetches list -100, replacing what it held.
 */
class TypeOneListWorker implements LoadRequest.Handler {
	private final WallpaperLoader loader;

	TypeOneListWorker(WallpaperLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		loader.fillRequest(task, req, false);
	}
}

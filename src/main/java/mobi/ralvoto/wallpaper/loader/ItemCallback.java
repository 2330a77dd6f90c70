/*
 * Removes an item-load task from WallpaperLoader.pendingTasks; nothing is reported to the
 * listener.
 */
package mobi.ralvoto.wallpaper.loader;

/**
 * Ends an item load.
 */
class ItemCallback implements LoadRequest.Handler {
	ItemCallback(WallpaperLoader loader) {
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		WallpaperLoader.pendingTasks.remove(task);
	}
}

/*
 * Removes the start-up task from WallpaperLoader.pendingTasks; nothing is reported to the
 * listener.
 */
package mobi.ralvoto.wallpaper.loader;

/**
 * Ends the start-up task.
 */
class InitCallback implements LoadRequest.Handler {
	InitCallback(WallpaperLoader loader) {
	}

	@Override
	public void handle(LoadTask task, LoadRequest req) {
		WallpaperLoader.pendingTasks.remove(task);
	}
}

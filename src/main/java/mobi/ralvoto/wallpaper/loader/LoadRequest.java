/*
 * Carries the inputs and the outputs of one load between its two handlers, since a worker writes
 * photos, categories or bitmap and the callback reads them from the same object.
 */
package mobi.ralvoto.wallpaper.loader;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One unit of work for a LoadTask: the worker runs in the background, the callback on the UI
 * thread with the same request.
 */
class LoadRequest {
	interface Handler {
		void handle(LoadTask task, LoadRequest req);
	}

	/**
	 * The list id; PageCallback passes it back to the listener unchanged.
	 */
	int type;
	int page;
	int count;
	/**
	 * The list a worker fills, and PageCallback hands it to the listener.
	 */
	ArrayList photos;
	ArrayList categories;
	/**
	 * Set by the image workers; it stays null when a load fails.
	 */
	Bitmap bitmap;
	Handler backgroundHandler;
	Handler resultHandler;

	LoadRequest(int type, int page, int count, ArrayList photos, Handler background,
			Handler result) {
		this.type = type;
		this.page = page;
		this.count = count;
		this.photos = photos;
		backgroundHandler = background;
		resultHandler = result;
	}

	/**
	 * For a category request: page and count are 0 and photos is null.
	 */
	LoadRequest(int type, ArrayList categories, Handler background, Handler result) {
		this(type, 0, 0, null, background, result);
		this.categories = categories;
	}
}

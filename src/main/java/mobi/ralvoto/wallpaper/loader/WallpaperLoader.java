/*
 * Fetches wallpaper categories, lists and bitmaps in the background and reports them to a
 * ProgressListener. Each job is a LoadRequest pairing a worker with a callback, run by a LoadTask
 * and tracked in the static runningTasks or pendingTasks lists, which all loaders share so a new
 * loader can cancel what an earlier one left. fillRequest fetches list pages and categories from
 * RemoteApi into the lists, and loadBitmap serves images from the file cache or streams them into
 * it. queueLoad, updateQueue and the cancel methods decide which tasks keep running. List contents
 * are read and changed under a lock on WallpaperLoader.class.
 */
package mobi.ralvoto.wallpaper.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import mobi.ralvoto.wallpaper.StringIds;
import mobi.ralvoto.wallpaper.remote.CategoryInfo;
import mobi.ralvoto.wallpaper.remote.CategoryResponse;
import mobi.ralvoto.wallpaper.remote.PhotoInfo;
import mobi.ralvoto.wallpaper.remote.PhotoResponse;
import mobi.ralvoto.wallpaper.remote.RemoteApi;

import org.json.JSONException;

/**
 * Loads wallpaper from network
 */
public class WallpaperLoader {
	/**
	 * all categories 
	 */
	ArrayList categories;
	/**
	 * items of the selected category
	 */
	private ArrayList items;
	/**
	 * items of list -100
	 */
	private ArrayList typeOneItems;
	/**
	 * items of list -200
	 */
	private ArrayList typeTwoItems;
	/**
	 * items of list -400
	 */
	ArrayList typeFourItems;
	
	/**
	 * Twelve empty items, shown by loadList and loadSecond until the real list arrives.
	 */
	private ArrayList placeholders;
	private int currentIndex;
	/**
	 * Set by move; queueItem runs a non-preload request only when this is CURRENT.
	 */
	private Direction direction;
	/**
	 * Counts queueLoad calls; updateQueue starts a waiting preload when the count is a multiple of
	 * 5.
	 */
	private int requestCount = 0;

	Context context;
	ProgressListener listener;
	static ArrayList pendingTasks;
	static ArrayList runningTasks;
	/**
	 * Read buffer for downloads in loadBitmap.
	 */
	byte[] buffer;

	static {
		runningTasks = new ArrayList();
		pendingTasks = new ArrayList();
	}

	public WallpaperLoader(Context context, ProgressListener listener) {
		categories = new ArrayList();
		items = new ArrayList();
		typeOneItems = new ArrayList();
		typeTwoItems = new ArrayList();
		typeFourItems = new ArrayList();

		placeholders = new ArrayList();
		buffer = new byte[2048];

		RemoteApi.init(context);

		// Cancel tasks left over from an earlier loader
		this.context = context;
		this.listener = listener;
		// Both lists are cleared before queueCategories adds its task, so the new init task is not
		// cancelled here.
		if (runningTasks.size() > 0)
			cancelRunning();
		if (pendingTasks.size() > 0)
			cancelPending();

		queueCategories(this.context);
		// Placeholders exist before any list is requested, so the first loadList call always has
		// something to show.
		for (int i = 0; i < 12; i++) {
			placeholders.add(new ImageItem());
		}

	}

	/**
	 * Loads a bitmap from the cache or the network, reporting progress to the task
	 */
	final Bitmap loadBitmap(int type, String url, int fileSize,
			boolean preferCached, LoadTask task) throws IOException {

		Bitmap bitmap = null;
		String location = null;

		// A readable cached file reports 90 before decoding; if decoding fails, the method falls
		// through to a fresh fetch.
		if (preferCached) {
			location = FileStorage.getCachePath(context, url);
			if (location != null) {
				File cached = new File(location);
				if (cached.exists() && cached.canRead()) {
					task.reportProgress(90);
					bitmap = BitmapDecoder.decode(location);
					if (bitmap != null) {
						task.reportProgress(100);
						return bitmap;
					}
				}
			}
		}

		// Lists of type -400 load through BitmapCache and never touch the network stream here.
		if (type != -400) {
			InputStream input = RemoteApi.openStream(url);
			// Without caching, the stream is decoded directly and no progress below 100 is
			// reported.
			if (!preferCached) {
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			} else {
				if (input != null) {
					
					int fetchedSize = 0;
					FileOutputStream out = FileStorage.openCacheOutput(context, url);

					// With no cache file to write to, the download is abandoned and null is
					// returned.
					if (out == null) {
						input.close();
						return null;
					}

					while (true) {
						if (task.isCancelled()) {
							fetchedSize = 0; /*
											 * set fetched size to discard
											 * the partial download
											 */
							break;
						}
						try {
							int count = input.read(buffer);
							if(count == -1 ){
								break;
							}
							out.write(buffer, 0, count);
							fetchedSize += count;

							// An unknown size (0 or less) means no intermediate progress. For fileSize
							// 2000 and 1000 bytes fetched, progress is 45.
							if (fileSize > 0) {
								int progress = (int) (((float) fetchedSize / fileSize) * 90.0f);
								// Caps progress when fileSize is smaller than the real download,
								// for example 1500 bytes fetched of a stated 1000 gives 135, so
								// 90; 100 is kept for a decoded bitmap.
								if (progress > 90)
									progress = 90;
								task.reportProgress(progress);
							}

						} catch (IOException ex) {
							fetchedSize = 0;
							break;
						}
						Arrays.fill(buffer, (byte)0);
					}

					// A cancel, a read error or a download of zero bytes all end here, and the
					// partial cache file is deleted so a later cached read cannot pick it up.
					if (fetchedSize <= 0) {
						out.close(); // close FileOutputStream

						FileStorage.deleteCached(context, url); /* REMOVE PARTIAL FILE */
						input.close();
						return null;
					}

					out.flush();
					out.close();
					input.close();

					// The bitmap is decoded from the file just written, not from the stream, which
					// is already used up.
					location = FileStorage.getCachePath(context, url);
					bitmap = BitmapDecoder.decode(location);
				}
			}
		}else{
			bitmap = BitmapCache.load(context, url);
		}
		
		if(bitmap != null){
			task.reportProgress(100);
		}
		
		return bitmap;

	}

	/**
	 * Queues a bitmap load; a full-size image request replaces earlier full-size loads
	 */
	private void queueLoad(int type, int index, String url, Object originator) {
		// Load type is -600 only when the url is the originator item's full-size url; thumbnails,
		// including category thumbnails whose originator is not an ImageItem, run as -500.
		requestCount++;

		LoadRequest req;
		LoadTask t;

		// Cancels every running task that is not a list load, a preload or a full-size load, so
		// earlier thumbnail loads and a running first page of loadPage stop here.
		updateQueue();
		
		int taskType = -500;
		boolean forcePreview = false;
		if (originator instanceof ImageItem
				&& url.equals(((ImageItem) originator).url)) {
			taskType = -600;
			forcePreview = true;
			cancelExcept(true); // a full-size request cancels other full-size loads
		}

		req = new LoadRequest(taskType, 0, 0, null, new ImageLoadWorker(this,
				forcePreview, originator, type, url), new ImageLoadCallback(this,
				originator, forcePreview, type, index));

		t = new LoadTask(taskType);
		t.setListener(listener);
		t.startTask(req);
		// Sets the default priority after the start, so this task is never mistaken for a preload.
		t.setPriority(Process.THREAD_PRIORITY_DEFAULT);
		runningTasks.add(t);
	}
	
	private void queueCategories(Context context){
		LoadRequest req = new LoadRequest(0, 0, 0, null, new InitWorker(this,
				context), new InitCallback(this));

		LoadTask t = new LoadTask(0);
		t.startTask(req);
		// Kept in pendingTasks, so release and refreshCategories leave it running while a new
		// loader cancels it.
		pendingTasks.add(t);
	}

	void fillRequest(LoadTask task, LoadRequest req, Boolean forceReload) {
		PhotoResponse resp = null;

		// Fetches only when the list is empty or shorter than page * 100 + 1; for page 2 with 150
		// items held, 150 < 201 so a fetch runs.
		if (req.photos != null && (req.photos.size() <= 0||req.photos.size() < req.page * 100 + 1)) {
			
			// Lists -100 and -200 are fetched by count alone; any other type is a category id
			// fetched page by page.
			if (req.type == -100 ||req.type == -200) {
				
				try {
					if (req.type == -100)
						resp = RemoteApi.fetchTypeOne(req.count);
					else
						resp = RemoteApi.fetchTypeTwo(req.count);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {

				try {
					
					resp = RemoteApi.fetchCategoryPage(req.type, req.count, req.page);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A cancelled page adds nothing: loadPage has already emptied items for another category.
			if (resp != null && !(forceReload && task.isCancelled()))
				copyPhotos(resp, req.photos, forceReload);
		}

		// Categories are fetched only into an empty list; fetch errors leave it empty and are only
		// printed.
		if (req.categories != null && req.categories.size() <= 0) {
			CategoryResponse catResp = null;
			try {
				catResp = RemoteApi.fetchCategories();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (catResp != null) {
				copyCategories(catResp, req.categories);
			}
		}
	}
	
	private void copyCategories(CategoryResponse catResp, ArrayList lst){
		String path = catResp.baseUrl;
		int c = catResp.categories.length;
		for (int i = 0; i < c; i++) {
			CategoryInfo info = catResp.categories[i];
			Category category = new Category();
			category.id = info.id;
			category.name = info.name;
			// Thumbnail urls are the response's base url joined to each relative path.
			category.thumbnailUrl = path + info.thumbPath;
			category.count = info.count;
			lst.add(category);
		}
	}

	private void copyPhotos(PhotoResponse resp, ArrayList lst, Boolean forceReload) {
		
		synchronized (WallpaperLoader.class) {
			String path = resp.baseUrl;
			int c = resp.photos.length;
			// A forced reload appends to the list; otherwise the list is replaced by this
			// response.
			if(!forceReload){
				lst.clear();
			}
			
			for (int i = 0; i < c; i++) {
				PhotoInfo photo = resp.photos[i];
				ImageItem item = new ImageItem();
				item.id = photo.id;
				item.title = photo.title;
				// Whole kilobytes by integer division, for example 800 gives "800Bytes" and 5000
				// gives "4KB".
				item.fileSize = photo.size/1024 == 0 ? (photo.size+"Bytes") : (photo.size/1024+"KB") ;
				item.description = photo.description;
				item.url = path + photo.imagePath;
				item.thumbnailUrl = path + photo.thumbnailPath;
				item.dimensions = photo.width + "x" + photo.height;
				item.thumb = photo.thumb;
				item.rating = photo.rating;
				item.localPath = photo.localPath;
				lst.add(item);
			}
		}
	}

	private boolean containsItem(ArrayList itemLst, ImageItem item){
		boolean result = false;
		for( int i= 0 ; i < itemLst.size(); i++){
			ImageItem operateItem = (ImageItem)itemLst.get(i);
			if (operateItem.url != null
					&& operateItem.url.equals(item.url)){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Cancels full-size image loads when current is true, otherwise all
	 * other loads except preloads
	 * @param current
	 */
	private void cancelExcept(boolean current) {
		Iterator itr = runningTasks.iterator();

		while (itr.hasNext()) {

			LoadTask task = (LoadTask) itr.next();
			if (current) {
				if (task.type == -600) {
					// Removing through the iterator keeps the walk over runningTasks valid while
					// entries are dropped.
					task.cancel(true);
					itr.remove();
				}
			} else if (task.type != -600
					&& task.getPriority() != Process.THREAD_PRIORITY_LOWEST) {
				task.cancel(true);
				itr.remove();
			}
		}
	}

	/**
	 * Cancels all running tasks
	 */
	private static void cancelRunning() {

		Iterator itr = runningTasks.iterator();
		while (itr.hasNext()) {
			LoadTask task = (LoadTask) itr.next();
			task.cancel(true);
			itr.remove();
		}

	}

	/**
	 * Used only by the constructor, so queued item and init tasks outlive release.
	 */
	private static void cancelPending() {
		Iterator itr = pendingTasks.iterator();
		while (itr.hasNext()) {
			LoadTask task = (LoadTask) itr.next();
			task.cancel(true);
			itr.remove();
		}
	}

	/**
	 * Returns 0 when the type is not among the loaded categories, so loadPage then creates no
	 * pages.
	 */
	private int findCount(int type) {
		int ret = 0;
		Iterator itr = categories.iterator();
		while (itr.hasNext()) {
			Category cat = (Category) itr.next();
			if (cat.id == type) {
				ret = cat.count;
				break;
			}
		}

		return ret;
	}

	/**
	 * Keeps the -100 and -200 list loads and cancels everything else, preloads and full-size loads
	 * included.
	 */
	private void cancelLoads() {
		Iterator itr = runningTasks.iterator();
		while (itr.hasNext()) {
			LoadTask task = (LoadTask) itr.next();
			if (task.type == -100
					|| task.type == -200)
				continue;
			task.cancel(true);
			itr.remove();
		}
	}

	private void updateQueue() {

		Iterator itr = runningTasks.iterator();
		boolean preloadStarted = false;
		while (itr.hasNext()) {
			LoadTask task = (LoadTask) itr.next();
			/*
			 * List loads, preloads and the full-size image load keep running;
			 * every fifth request starts the first waiting preload
			 */
			if (task.type != -100
					&& task.type != -200
					&& task.getPriority() != Process.THREAD_PRIORITY_LOWEST
					&& task.type != -600) {
				task.cancel(true);
				itr.remove();
			} else {
				if (task.getPriority() == Process.THREAD_PRIORITY_LOWEST) {
					// Only the first lowest-priority task in list order is considered, and start
					// does nothing on one already started; with requestCount 10 it is started,
					// with 11 it is not.
					if (!preloadStarted && requestCount % 5 == 0) {
						task.start();
					}
					preloadStarted = true;
				}
			}
		}
	}

	public int move(int type, int pos, Direction dir) {
		int newpos = pos;
		direction = dir;
		// Stepping past either end wraps, for example NEXT from 11 in a 12-item list gives 0; the
		// chosen list must not be empty.
		if (dir == Direction.PREVIOUS)
			newpos = pos - 1;
		else if (dir == Direction.NEXT)
			newpos = pos + 1;
		ImageItem item;
		synchronized (WallpaperLoader.class) {
			if (type == -100) {
				if (newpos < 0)
					newpos = typeOneItems.size() - 1;
				if (newpos >= typeOneItems.size())
					newpos = 0;
				item = (ImageItem) typeOneItems.get(newpos);
			} else if (type == -200) {
				if (newpos < 0)
					newpos = typeTwoItems.size() - 1;
				if (newpos >= typeTwoItems.size())
					newpos = 0;
				item = (ImageItem) typeTwoItems.get(newpos);
			} else if (type == -400) {
				if (newpos < 0)
					newpos = typeFourItems.size() - 1;
				if (newpos >= typeFourItems.size())
					newpos = 0;
				item = (ImageItem) typeFourItems.get(newpos);
			} else {
				if (newpos < 0)
					newpos = items.size() - 1;
				if (newpos >= items.size())
					newpos = 0;
				item = (ImageItem) items.get(newpos);
			}
		}

		// A preview still held by the soft reference is reported at once; otherwise the full-size
		// url is queued, which makes it a -600 load.
		if (item.previewRef != null && item.previewRef.get() != null)
			listener.onImageLoaded(type, newpos, (Bitmap) item.previewRef.get());
		else
			queueLoad(type, newpos, item.url, item);

		return newpos;

	}

	public void release() {
		cancelRunning();
	}

	public void refreshCategories() {
		LoadTask t;
		LoadRequest req;
		cancelRunning();
		if (categories.size() > 0) {
			listener.onCategoriesLoaded(categories);
		} else {
			// Type -300 requests fill the shared categories list.
			req = new LoadRequest(-300, categories,
					new CategoryListWorker(this), new CategoryListCallback(this));
			t = new LoadTask(-300);
			t.startTask(req);
			runningTasks.add(t);
		}
	}

	public void loadList(int count) {

		LoadTask t;
		LoadRequest req;

		cancelLoads();

		if (typeOneItems.size() > 0) {
			listener.onItemsLoaded(-100, typeOneItems);
		} else {
			// Placeholders go to the listener first, and the callback later reports the filled
			// list.
			listener.onItemsLoaded(-100, placeholders);
			req = new LoadRequest(-100, 0, count,
					typeOneItems, new TypeOneListWorker(this), new TypeOneListCallback(this));
			t = new LoadTask(-100);
			t.startTask(req);
			runningTasks.add(t);
		}
	}

	public void loadSecond(int count) {
		
		LoadTask t;
		LoadRequest req;

		cancelLoads();

		if (typeTwoItems.size() > 0) {
			listener.onItemsLoaded(-200, typeTwoItems);
		} else {
			listener.onItemsLoaded(-200, placeholders);
			req = new LoadRequest(-200, 0, count, typeTwoItems,
					new TypeTwoListWorker(this), new TypeTwoListCallback(this));
			t = new LoadTask(-200);
			t.startTask(req);
			runningTasks.add(t);
		}
	}

	/**
	 * Shows a held thumbnail at once or queues its thumbnail url; an out-of-range index does
	 * nothing.
	 */
	public void loadAt(int type, int index) {
		synchronized (WallpaperLoader.class) {
			if (type == -100) {
				if (index >= 0 && index < typeOneItems.size()) {
					ImageItem item = (ImageItem) typeOneItems.get(index);
					if (item.thumbRef != null && item.thumbRef.get() != null) {
						listener.onThumbnailLoaded(type, index, (Bitmap) item.thumbRef.get());
					} else {
						queueLoad(type, index, item.thumbnailUrl, item);
					}
				}
			} else if (type == -200) {
				if (index >= 0 && index < typeTwoItems.size()) {
					ImageItem item = (ImageItem) typeTwoItems.get(index);
					if (item.thumbRef != null && item.thumbRef.get() != null) {
						listener.onThumbnailLoaded(type, index, (Bitmap) item.thumbRef.get());
					} else {
						queueLoad(type, index, item.thumbnailUrl, item);
					}
				}
			} else if (type == -400) {
				if (index >= 0 && index < typeFourItems.size()) {
					ImageItem item = (ImageItem) typeFourItems.get(index);
					if (item.thumbRef != null && item.thumbRef.get() != null) {
						listener.onThumbnailLoaded(type, index, (Bitmap) item.thumbRef.get());
					} else {
						queueLoad(type, index, item.thumbnailUrl, item);
					}
				}
			} else if (type == -300) {
				if (index >= 0 && index < categories.size()) {
					Category category = (Category) categories.get(index);
					if (category.thumbRef != null && category.thumbRef.get() != null) {
						listener.onThumbnailLoaded(type, index, (Bitmap) category.thumbRef.get());
					} else {
						queueLoad(type, index, category.thumbnailUrl, category);
					}
				}
			} else {
				if (index >= 0 && index < items.size()) {
					ImageItem item = (ImageItem) items.get(index);
					if (item.thumbRef != null && item.thumbRef.get() != null) {
						listener.onThumbnailLoaded(type, index, (Bitmap) item.thumbRef.get());
					} else {
						queueLoad(type, index, item.thumbnailUrl, item);
					}
				}
			}
		}

	}

	public void queueItem(ImageItem item,boolean preload) {
		LoadRequest req;
		LoadTask t;
		int priority = 0;
		// Preloads run with 5, otherwise 1; both values go to ItemWorker only.
		if(preload){
			priority = 5;
		}else{
			if (direction != Direction.CURRENT)
				return;
			priority = 1;
		}
		
		req = new LoadRequest(0, 0, 0, null, new ItemWorker(
				this, item, priority, preload), new ItemCallback(this));

		t = new LoadTask(0);
		t.startTask(req);
		pendingTasks.add(t);
	}

	

	/**
	 * Returns null for a position outside the list.
	 */
	public ImageItem getItem(int type, int pos) {
		ImageItem item = null;

		synchronized (WallpaperLoader.class) {
			if (type == -100) {
				if (pos >= 0 && pos < typeOneItems.size())
					item = (ImageItem) typeOneItems.get(pos);
			} else if (type == -200) {
				if (pos >= 0 && pos < typeTwoItems.size())
					item = (ImageItem) typeTwoItems.get(pos);
			} else if (type == -400) {
				if (pos >= 0 && pos < typeFourItems.size())
					item = (ImageItem) typeFourItems.get(pos);
			} else {
				if (pos >= 0 && pos < items.size())
					item = (ImageItem) items.get(pos);
			}
		}

		return item;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void loadPage(int type) {
		LoadTask task;
		// All running work stops and the shared item list is emptied before the new category's
		// pages are queued.
		cancelRunning();
		synchronized (WallpaperLoader.class) {
			items.clear();
		}
		System.gc();

		int totalPhotos = findCount(type);
		int pages;
		// For 250 photos this gives 3 pages sized 100, 100 and 50; for 300, 3 pages of 100; for 0,
		// none.
		if (totalPhotos % 100 == 0) {
			pages = totalPhotos / 100;
		} else {
			pages = (totalPhotos / 100) + 1;
		}

		int lastPage = totalPhotos % 100 == 0 ? 100 : totalPhotos % 100;
		for (int i = 0; i < pages; i++) {
			int size;
			if (i < pages - 1)
				size = 100;
			else
				size = lastPage;
			LoadRequest req = new LoadRequest(type, i, size, items, new PageWorker(
					this), new PageCallback(this));
			task = new LoadTask(type);

			// Only the first page starts now; later pages wait with lowest priority until
			// updateQueue starts them.
			if (i == 0) {
				task.startTask(req);
			} else {
				// later pages wait as preloads
				task.setPending(req);
				task.setPriority(Process.THREAD_PRIORITY_LOWEST);
			}

			runningTasks.add(task);
		}
	}

	/**
	 * Lists -100, -200 and -400 use fixed string resources; any other type is looked up by
	 * category id and gives null when not found.
	 */
	public String getTitle(int type) {
		String title = null;
		if (type == -100)
			title = this.context.getResources().getString(StringIds.typeOneTitle);
		else if (type == -200)
			title = this.context.getResources().getString(StringIds.typeTwoTitle);
		else if (type == -400)
			title = this.context.getResources().getString(StringIds.typeFourTitle);
		else {
			Iterator itr = categories.iterator();
			while (itr.hasNext()) {
				Category cat = (Category) itr.next();
				if (cat.id == type) {
					title = cat.name;
					break;
				}
			}
		}

		return title;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

}

/*
 * Runs a single LoadRequest as an AsyncTask: doInBackground calls the request's backgroundHandler
 * on a worker thread, and onPostExecute passes the same request to its resultHandler on the UI
 * thread. A task is either started at once with startTask or held with setPending and started
 * later by start. The priority field marks tasks that WallpaperLoader treats as preloads.
 */
package mobi.ralvoto.wallpaper.loader;

import android.os.AsyncTask;
import android.os.Process;

public class LoadTask extends AsyncTask<LoadRequest, Integer, LoadRequest> {
	ProgressListener listener;
	int type;
	int priority;
	boolean started = false;
	LoadRequest pending = null;
	
	LoadTask(int taskType) {
		super();
		type = taskType;
	}
	
	void setPending(LoadRequest pendingTask) {
		pending = pendingTask;
	}
	
	void start() {

		// The started flag lets start run execute at most once, since an AsyncTask can only be
		// executed once; if nothing is pending, the task still counts as started.
		if (!started) {
			if (pending != null)
				this.execute(pending);
			started = true;
		}
	}
	
	int getPriority() {
		return priority;
	}
	
	void setPriority(int newPriority) {
		priority = newPriority;
		// Process.setThreadPriority changes the calling thread; the stored value is what
		// WallpaperLoader compares against THREAD_PRIORITY_LOWEST.
		Process.setThreadPriority(priority);
	}
	
	void startTask(LoadRequest req) {
		execute(req);
		started = true;
	}
	
	void setListener(ProgressListener progListener) {
		listener = progListener;
	}
	
	void reportProgress(Integer... progress) {
		publishProgress(progress);
	}
	
	@Override
	protected LoadRequest doInBackground(LoadRequest... params) {
		// Each task runs exactly one request
		if (params.length != 1)
			return null;
		
		LoadRequest req = params[0];
		req.backgroundHandler.handle(this, req);
		
		return req;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Only full-size image loads (-600) report progress
		if (type == -600 && listener != null) {
			listener.onProgress(progress[0]);
		}
	}
	
	/**
	 * AsyncTask skips this after a cancel, so the result handler of a cancelled task never runs.
	 */
	protected void onPostExecute(LoadRequest req) {
		if (req != null)
			req.resultHandler.handle(this, req);
	}
	
	protected void onTaskResult(LoadRequest req) {
		if (req != null)
			req.resultHandler.handle(this, req);
	}
	
	protected void notifyProgress(Integer... progress) {
		if (type == -600 && listener != null) {
			listener.onProgress(progress[0]);
		}
	}
	
	protected LoadRequest runTask(LoadRequest... req) {
		// Each task runs exactly one request
		if (req.length != 1)
			return null;
		
		LoadRequest request = req[0];
		request.backgroundHandler.handle(this, request);
		
		return request;
	}


}

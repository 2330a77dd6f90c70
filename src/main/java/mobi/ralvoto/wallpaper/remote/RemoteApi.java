/*
 * Talks to the wallpaper server over HTTP and turns its JSON into plain objects. Each fetch method
 * builds a query path, fetch opens it through openStream, reads the whole body as UTF-8 into a
 * JSONObject, and a parser copies the fields across. Network failures and a status other than 200
 * surface as IOException; a missing required key surfaces as JSONException.
 */
package mobi.ralvoto.wallpaper.remote;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.belrotor.launcher2.LauncherEnv;

/**
 * Client of the wallpaper server found at LauncherEnv.getServerUrl() + "/wallpaper".
 */
public class RemoteApi {
	/**
	 * The User-Agent header value; it stays "launcher" until init replaces it with the package
	 * name.
	 */
	private static String agent = "launcher";

	public static void init(Context context) {
		agent = context.getPackageName();
	}

	/**
	 * Opens url for reading; a status other than 200 throws.
	 */
	public static InputStream openStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Timeouts are in milliseconds: 10 s to connect and 20 s for each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestProperty("User-Agent", agent);
		// getResponseCode sends the request and blocks until the status line arrives.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// Disconnects before throwing, because the caller never receives this connection.
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		// The caller must close the returned stream.
		return conn.getInputStream();
	}

	public static CategoryResponse fetchCategories() throws IOException, JSONException {
		JSONObject json = fetch("/categories");
		// getJSONArray and getString throw when the key is missing, so a partial response fails as
		// a whole rather than giving a partly filled object.
		JSONArray arr = json.getJSONArray("categories");
		CategoryResponse resp = new CategoryResponse();
		resp.baseUrl = json.getString("baseUrl");
		resp.categories = new CategoryInfo[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			CategoryInfo info = new CategoryInfo();
			info.id = o.getInt("id");
			info.name = o.getString("name");
			info.thumbPath = o.getString("thumb");
			info.count = o.getInt("count");
			resp.categories[i] = info;
		}
		return resp;
	}

	public static PhotoResponse fetchTypeOne(int count) throws IOException, JSONException {
		return photos(fetch("/list?type=1&count=" + count));
	}

	public static PhotoResponse fetchTypeTwo(int count) throws IOException, JSONException {
		return photos(fetch("/list?type=2&count=" + count));
	}

	public static PhotoResponse fetchCategoryPage(int category, int count, int page)
			throws IOException, JSONException {
		// Query values are ints concatenated as they are, for example id=5&count=20&page=2.
		return photos(fetch("/category?id=" + category + "&count=" + count + "&page=" + page));
	}

	private static PhotoResponse photos(JSONObject json) throws JSONException {
		// Keys read with get* are required; description and rating use opt* and may be absent.
		JSONArray arr = json.getJSONArray("photos");
		PhotoResponse resp = new PhotoResponse();
		resp.baseUrl = json.getString("baseUrl");
		resp.photos = new PhotoInfo[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			PhotoInfo p = new PhotoInfo();
			p.id = o.getInt("id");
			p.title = o.getString("title");
			p.size = o.getInt("size");
			p.description = o.optString("description");
			p.imagePath = o.getString("image");
			p.thumbnailPath = o.getString("thumbnail");
			p.width = o.getInt("width");
			p.height = o.getInt("height");
			p.rating = o.optInt("rating");
			resp.photos[i] = p;
		}
		return resp;
	}

	private static JSONObject fetch(String path) throws IOException, JSONException {
		InputStream in = openStream(LauncherEnv.getServerUrl() + "/wallpaper" + path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			// Copies 4 KB at a time until read returns -1 at the end of the body.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		} finally {
			// Closed in finally, so a read failure still releases the stream before the
			// IOException propagates.
			in.close();
		}
		// The whole body is decoded as UTF-8 only after it has been fully read.
		return new JSONObject(out.toString("UTF-8"));
	}
}

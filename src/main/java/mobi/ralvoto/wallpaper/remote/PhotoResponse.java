/*
 * Built by RemoteApi's photo parsing, with the photos in server order.
 */
package mobi.ralvoto.wallpaper.remote;

/**
 * A list of wallpapers; paths are relative to baseUrl.
 */
public class PhotoResponse {
	public String baseUrl;
	public PhotoInfo[] photos;
}

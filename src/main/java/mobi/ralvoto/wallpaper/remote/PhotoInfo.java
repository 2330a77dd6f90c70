/*
 * Built by RemoteApi's photo parsing. That parsing never sets thumb or localPath, and description
 * and rating may be absent from the JSON.
 */
package mobi.ralvoto.wallpaper.remote;

/**
 * One wallpaper as the server lists it; size is in bytes.
 */
public class PhotoInfo {
	public int id;
	public String title;
	public int size;
	public String description;
	public String imagePath;
	public String thumbnailPath;
	public int width;
	public int height;
	public String thumb;
	public int rating;
	public String localPath;
}

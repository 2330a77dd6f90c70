/*
 * Filled by RemoteApi.fetchCategories; thumbPath comes from the "thumb" key.
 */
package mobi.ralvoto.wallpaper.remote;

/**
 * One category as the wallpaper server lists it.
 */
public class CategoryInfo {
	public int id;
	public String name;
	public String thumbPath;
	public int count;
}

/*
 * Built by RemoteApi.fetchCategories, with one entry for each element of the JSON array.
 */
package mobi.ralvoto.wallpaper.remote;

/**
 * The category list; paths are relative to baseUrl.
 */
public class CategoryResponse {
	public String baseUrl;
	public CategoryInfo[] categories;
}

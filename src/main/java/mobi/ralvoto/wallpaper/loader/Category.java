/*
 * Holds one category for the UI; thumbRef keeps its decoded thumbnail only softly.
 */
package mobi.ralvoto.wallpaper.loader;

import java.lang.ref.SoftReference;

/**
 * A wallpaper category; count is its number of photos.
 */
public class Category {
	public int id;
	public String name;
	public String thumbnailUrl;
	public int count;
	public SoftReference thumbRef;
}

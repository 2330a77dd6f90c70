/*
 * Exposes string resource ids for the titles of wallpaper types one, two and four.
 */
package mobi.ralvoto.wallpaper;

import mobi.ralvoto.launcher6pro.R;

/**
 * Titles of the fixed wallpaper lists.
 */
public class StringIds {
	public static final int typeOneTitle = R.string.wallpaper_type_one;
	public static final int typeTwoTitle = R.string.wallpaper_type_two;
	public static final int typeFourTitle = R.string.wallpaper_type_four;
}

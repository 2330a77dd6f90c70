/*
 * Plain enum of three constants: PREVIOUS, CURRENT and NEXT.
 */
package mobi.ralvoto.wallpaper.loader;

public enum Direction {
	PREVIOUS, CURRENT, NEXT
}

/*
 * Stand-in for the host: Robolectric 4.18.1's ShadowWallpaperManager names this class of a later
 * Android release, which the SDK 35 runtime lacks; with it on the test class path WallpaperManager
 * works under Robolectric. Nothing of the app uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}

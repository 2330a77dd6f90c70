/*
 * Callback that shows a wallpaper-set toast through the launcher's handler when the wallpaper
 * screen reports success.
 */
package cn.belrotor.launcher2.hub;

import mobi.ralvoto.launcher6pro.R;
import mobi.ralvoto.wallpaper.WallpaperOnlineActivity;

import cn.belrotor.launcher2.Launcher;

/**
 * Told by the online wallpaper screen once a wallpaper is set; the launcher shows it was set.
 */
class OnlineWallpaperListener implements WallpaperOnlineActivity.OnWallpaperSetListener {

    private final HubActivity activity;
    private final Launcher launcher;

    OnlineWallpaperListener(HubActivity activity, Launcher launcher) {
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    public void onWallpaperSet() {
        // The listener can be built without a launcher; in that case no toast is shown.
        if (launcher != null)
            launcher.showToastThroughHandler(activity.getString(R.string.hub_wallpaper_set), 0);
    }
}

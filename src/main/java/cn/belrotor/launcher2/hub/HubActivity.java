/*
 * Settings-style hub screen made of four IosLikeListContainer sections: notifications, themes,
 * settings and about. Each section's list sends a tap by item key to PushMsgActivity, to the
 * online wallpaper picker, to the settings or plugin settings screen, or to the launcher's about
 * screen. The notification section shows a badge drawable built from the stored notice count, and
 * onResume rebuilds it each time. The wallpaper picker reports back through onActivityResult,
 * where an OK result for request 1 closes the hub.
 */
package cn.belrotor.launcher2.hub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeListItem;
import cn.belrotor.ioslikeui.SettingsAdapterFactory;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.ui.ios.IosLikeSettingActivity;
import cn.belrotor.launcher2.ui.ios.PluginSettingActivity;
import cn.belrotor.launcher2.util.NoticeImageUtil;

import mobi.ralvoto.launcher6pro.R;
import mobi.ralvoto.wallpaper.WallpaperOnlineActivity;

public class HubActivity extends AbsSettingsActivity {
	
    Launcher launcher;
    IosLikeListContainer noticeList;

    /**
     * A listener is registered on WallpaperOnlineActivity before it starts, and request code 1 is
     * used, which onActivityResult answers by finishing this activity.
     */
    private void loadOnlineWallpaper(Launcher launcher) {
        WallpaperOnlineActivity.setListener(new OnlineWallpaperListener(this, launcher));
        Intent intent = new Intent(getBaseContext(),
                WallpaperOnlineActivity.class);
        intent.putExtra("online_wallpaper_tag_name", "V3OnlinePictures");
        startActivityForResult(intent, 1);
    }

    final void openSettings() {
        Intent intent = new Intent(HubActivity.this,
                IosLikeSettingActivity.class);
        HubActivity.this.startActivity(intent);
    };

    final void openPushMessages() {
        Intent intent = new Intent(HubActivity.this, PushMsgActivity.class);
        HubActivity.this.startActivity(intent);
    }

    final void openPluginSettings() {
        Intent intent = new Intent(HubActivity.this,
                PluginSettingActivity.class);
        HubActivity.this.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // The launcher comes from the application object and is used later by the theme handler
        // and by AboutUsClickListener.
        launcher = ((LauncherApplication) getApplication()).getLauncher();
        setTitle(R.string.hub_name);
        // The factory is built once from the begin and end arrays; each createAdapter call below
        // takes one section's array.
        SettingsAdapterFactory adapterFactory = SettingsAdapterFactory.create(this, R.array.settings_begin, R.array.settings_end);

        {
            IosLikeListContainer listContainer = new IosLikeListContainer(this);

            listContainer.setAdapter(adapterFactory.createAdapter(R.array.hub_notification));
            // The badge is drawn once here and rebuilt on every onResume.
            listContainer.setNoticeImages(getNoticeImage());
            listContainer.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if ("add_notification".equalsIgnoreCase(((IosLikeListItem) parent.getItemAtPosition(position)).getKey())) {
                        openPushMessages();
                    }
                }
            });
            this.addView(listContainer);

            // This container is kept so that onResume can refresh its badge.
            noticeList = listContainer;
        }

        {
            IosLikeListContainer listContainer = new IosLikeListContainer(this);

            listContainer.setAdapter(adapterFactory.createAdapter(R.array.hub_theme));
            listContainer.getListView().setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            if ("add_theme"
                                    .equalsIgnoreCase(((IosLikeListItem) parent
                                            .getItemAtPosition(position)).getKey())) {
                                loadOnlineWallpaper(launcher);
                            }
                        }
                    });
            this.addView(listContainer);
        }

        {
            IosLikeListContainer container = new IosLikeListContainer(this);
            container.setAdapter(adapterFactory.createAdapter(R.array.hub_setting));
            // One listener handles two keys: "settings_keywords" opens settings and
            // "plugin_settings" opens plugin settings, both ignoring case; other rows do nothing.
            container.getListView().setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            if ("settings_keywords"
                                    .equalsIgnoreCase(((IosLikeListItem) parent
                                            .getItemAtPosition(position)).getKey())) {

                                openSettings();

                            } else if ("plugin_settings"
                                            .equalsIgnoreCase(((IosLikeListItem) parent
                                                    .getItemAtPosition(position))
                                                    .getKey())) {
                                openPluginSettings();
                            }
                        }
                    });
            this.addView(container);
        }
        
        {
            // The about section uses the separate AboutUsClickListener, which holds this activity
            // to reach its launcher.
            IosLikeListContainer listContainer = new IosLikeListContainer(this);

            listContainer.setAdapter(adapterFactory.createAdapter(R.array.hub_aboutus));

            listContainer.getListView().setOnItemClickListener(
                    new AboutUsClickListener(this));

            this.addView(listContainer);
        }

    }

    /**
     * Builds the badge from three values: n, the size of the notices that NoticeStore returns for
     * "0" (0 when that is null), and a width and height. The width and height are read from the
     * "NoticeImage" preferences only when LauncherConfig.noticeImageEnabled is on and the
     * "phonevaleus" flag in the "isPhone" preferences is true; otherwise both stay 0.
     */
    public Drawable getNoticeImage() {
        int h = 0;
        NoticeStore noticeStore = new NoticeStore(this);
        int n = 0;

        if (noticeStore != null) {

            if (noticeStore.getNotices("0") != null) {
                n = noticeStore.getNotices("0").size();
            }
        }
        int w = 0;
        if (LauncherConfig.noticeImageEnabled) {
            SharedPreferences prefs = getSharedPreferences("isPhone", MODE_PRIVATE);
            boolean value = prefs.getBoolean("phonevaleus", false);
            if (value) {
                SharedPreferences noticePrefs = getSharedPreferences(
                        "NoticeImage", MODE_PRIVATE);
                // The preference keys "witdth" and "Height" must match, letter for letter, the
                // keys used by whatever code writes these values.
                w = noticePrefs.getInt("witdth", 0);
                h = noticePrefs.getInt("Height", 0);
            }
        }
        return NoticeImageUtil.createNoticeDrawable(this, n, w, h);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            // 结果不是 RESULT_OK 时忽略
        } else {
            switch (requestCode) {
            // With an OK result, request 103 reopens the online wallpaper picker.
            case 103: {
                loadOnlineWallpaper(launcher);
                break;
            }
            // Request 1 is the code loadOnlineWallpaper starts with, so a successful wallpaper
            // choice closes the hub.
            case 1: {
                finish();
                break;
            }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // noticeList is null until initViews has built the notification section.
        if (noticeList != null) {
            noticeList.setNoticeImages(getNoticeImage());
        }
    }

}

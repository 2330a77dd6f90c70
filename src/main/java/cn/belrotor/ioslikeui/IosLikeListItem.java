/*
 * Immutable pair made by SettingsAdapterFactory from one "key|title" row; only the title is shown.
 */
package cn.belrotor.ioslikeui;

/**
 * One row of a settings section: the key the click handlers match and the title shown.
 */
public class IosLikeListItem {

    private final String key;
    private final String title;

    public IosLikeListItem(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}

/*
 * Item-click listener for the about section of HubActivity. It reads the key of the clicked
 * IosLikeListItem and asks the activity's launcher to show the about screen when the key is
 * "about_us", ignoring case; other keys do nothing.
 */
package cn.belrotor.launcher2.hub;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.IosLikeListItem;

class AboutUsClickListener implements AdapterView.OnItemClickListener {

    final HubActivity activity;

    AboutUsClickListener(HubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String key = ((IosLikeListItem) parent
                .getItemAtPosition(position)).getKey();

        if ("about_us".equalsIgnoreCase(key)) {
            this.activity.launcher.showAbout();
        }
    }
}

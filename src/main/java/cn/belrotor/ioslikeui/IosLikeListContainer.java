/*
 * A padded vertical box holding one ListView that measures itself at full content height. A
 * section can then sit inside the settings page's ScrollView and show every row without scrolling
 * on its own.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * One settings section: a list that shows all its rows inside the page's scroll view.
 */
public class IosLikeListContainer extends LinearLayout {

    private final ListView listView;

    public IosLikeListContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, 0);
        listView = new ListView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // AT_MOST with the largest size a MeasureSpec can carry lets the list add up all
                // its rows. MAX_VALUE >> 2 keeps the value clear of the two mode bits.
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /** Shows the badge at the end of this section's rows; null removes it. */
    public void setNoticeImages(Drawable badge) {
        // Only adapters made by SettingsAdapterFactory carry a badge; with any other adapter the
        // call has no effect.
        if (listView.getAdapter() instanceof SettingsAdapterFactory.SectionAdapter) {
            ((SettingsAdapterFactory.SectionAdapter) listView.getAdapter()).setBadge(badge);
        }
    }
}

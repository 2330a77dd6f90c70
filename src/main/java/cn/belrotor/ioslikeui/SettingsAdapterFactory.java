/*
 * Reads the four row background ids once, at creation, and then makes SectionAdapters whose rows
 * are plain TextViews. Each row picks its background by its place in the section, so a section
 * looks joined from its first row to its last.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds section adapters from string arrays of "key|title" rows. The two background arrays
 * give the row backgrounds: begin = {lone row, first row}, end = {last row, middle row}.
 */
public class SettingsAdapterFactory {

    private final Context context;
    private final int[] backgrounds = new int[4];

    private SettingsAdapterFactory(Context context, int beginRes, int endRes) {
        this.context = context;
        TypedArray begin = context.getResources().obtainTypedArray(beginRes);
        TypedArray end = context.getResources().obtainTypedArray(endRes);
        for (int i = 0; i < 2; i++) {
            // A missing entry gives id 0, and setBackgroundResource(0) then clears the row's
            // background.
            backgrounds[i] = begin.getResourceId(i, 0);
            backgrounds[i + 2] = end.getResourceId(i, 0);
        }
        // Recycled right after reading, since only the ids are kept.
        begin.recycle();
        end.recycle();
    }

    public static SettingsAdapterFactory create(Context context, int beginRes, int endRes) {
        return new SettingsAdapterFactory(context, beginRes, endRes);
    }

    public SectionAdapter createAdapter(int itemsRes) {
        List<IosLikeListItem> items = new ArrayList<IosLikeListItem>();
        for (String row : context.getResources().getStringArray(itemsRes)) {
            int bar = row.indexOf('|');
            // Splits at the first bar, so "wifi|Wi-Fi" gives key "wifi" and title "Wi-Fi", and any
            // later bars stay in the title. Every row must contain a bar.
            items.add(new IosLikeListItem(row.substring(0, bar), row.substring(bar + 1)));
        }
        return new SectionAdapter(items);
    }

    int backgroundFor(int position, int count) {
        // With 3 rows, position 0 gets the first-row background, 1 the middle one and 2 the last
        // one; a single row gets the lone-row background.
        if (count == 1)
            return backgrounds[0];
        if (position == 0)
            return backgrounds[1];
        return position == count - 1 ? backgrounds[2] : backgrounds[3];
    }

    public class SectionAdapter extends BaseAdapter {

        private final List<IosLikeListItem> items;
        /**
         * Drawn at the end of every row; null draws none.
         */
        private Drawable badge;

        SectionAdapter(List<IosLikeListItem> items) {
            this.items = items;
        }

        void setBadge(Drawable badge) {
            this.badge = badge;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            // Styling is applied only to new rows. Recycled rows keep it and just get new text,
            // background and badge.
            if (row == null) {
                row = new TextView(context);
                int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setTextSize(17);
                row.setTextColor(0xFF000000);
            }
            row.setText(items.get(position).getTitle());
            // Set on every bind because a recycled row may have shown another position.
            row.setBackgroundResource(backgroundFor(position, items.size()));
            row.setCompoundDrawablesWithIntrinsicBounds(null, null, badge, null);
            return row;
        }
    }
}

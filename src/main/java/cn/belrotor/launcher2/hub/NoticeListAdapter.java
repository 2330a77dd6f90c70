/*
 * Binds notices to rows: title, content, an optional image loaded through a shared ImageLoader,
 * and grey text for notices the NoticeStore marks read.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.ralvoto.launcher6pro.R;

/**
 * Rows of the notice list: image, title and content; read notices are grey.
 */
public class NoticeListAdapter extends BaseAdapter {

    private final Context context;
    private final List notices;
    private final NoticeStore store;
    /** One loader for all notice lists, so its threads and caches are shared. */
    private static ImageLoader imageLoader;

    public NoticeListAdapter(Context context, List notices) {
        this.context = context;
        this.notices = notices;
        // Read state comes from the store on every bind, not from the item, so a notice marked
        // read elsewhere turns grey on the next redraw.
        this.store = new NoticeStore(context);
        // The loader is built from the first adapter's context and reused by every later adapter.
        if (imageLoader == null)
            imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are refilled in full below, so nothing from a previous notice stays
        // visible.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.push_msg_item, parent, false);
        NoticeItem item = (NoticeItem) notices.get(position);
        TextView title = (TextView) row.findViewById(R.id.notice_title);
        TextView content = (TextView) row.findViewById(R.id.notice_content);
        ImageView image = (ImageView) row.findViewById(R.id.notice_image);
        title.setText(item.getTitle());
        content.setText(item.getContent());
        int color = store.isRead(item.getId()) ? Color.GRAY : Color.BLACK;
        title.setTextColor(color);
        content.setTextColor(color);
        // Notices without an image URL hide the image view; the check runs on every bind, so a
        // reused row doesn't keep showing an old picture.
        if (item.getImageUrl() != null) {
            image.setVisibility(View.VISIBLE);
            imageLoader.display(item.getImageUrl(), image);
        } else {
            image.setVisibility(View.GONE);
        }
        return row;
    }
}

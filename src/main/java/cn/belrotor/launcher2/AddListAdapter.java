/*
 * Backs a two-entry list, one entry for shortcuts and one for widgets, built once in the
 * constructor from the Launcher's string and drawable resources. getView reuses or inflates a row,
 * fills it from the AddListItem at that position and stores the item as the row's tag, so a click
 * handler can read the chosen entry back from the view.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ralvoto.launcher6pro.R;

public class AddListAdapter extends BaseAdapter {
	private final ArrayList items = new ArrayList();
	private final LayoutInflater inflater;
	
	public AddListAdapter(Launcher ctx) {
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources res = ctx.getResources();
		this.items.add(new AddListItem(this, res, R.string.group_shortcuts, R.drawable.ic_launcher_shortcut, 0));
		this.items.add(new AddListItem(this, res, R.string.group_widgets, R.drawable.ic_launcher_appwidget, 1));
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}
	
	@Override
	public Object getItem(int position) {
	    return this.items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
	    // The position serves as the id because the list is filled only in the constructor and
	    // never changes afterwards.
	    return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    AddListItem item = (AddListItem) getItem(position);
	    View view = convertView;
	    if (view == null) {
	    	view = this.inflater.inflate(R.layout.add_list_item, parent, false);
	    }
	    // This cast works only if the root of add_list_item is a TextView, and the same holds for
	    // recycled rows.
	    TextView textView = (TextView) view;
	    textView.setTag(item);
	    textView.setText(item.label);
	    textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
	    return view;
	}
}

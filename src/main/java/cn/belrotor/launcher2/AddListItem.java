/*
 * Resolves the entry's label string and icon drawable from resources once, at construction, and
 * keeps them with the action tag in final fields, so later changes to resources do not reach an
 * existing entry.
 */
package cn.belrotor.launcher2;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * One entry of the add menu: its label, icon and the pick flow it starts (0 shortcut, 1 widget).
 */
public class AddListItem {
    public final CharSequence label;
    public final Drawable icon;
    public final int actionTag;

    public AddListItem(AddListAdapter adapter, Resources res, int labelId, int iconId, int actionTag) {
        this.label = res.getString(labelId);
        this.icon = res.getDrawable(iconId, null);
        this.actionTag = actionTag;
    }
}

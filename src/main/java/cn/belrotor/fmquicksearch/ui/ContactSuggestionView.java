/*
 * Binds a contact row like any suggestion row, then points the row's icon badge at the contact.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

import cn.belrotor.fmquicksearch.Suggestion;

/**
 * A contact suggestion row; its badge opens the contact's quick card.
 */
public class ContactSuggestionView extends DefaultSuggestionView {

    public ContactSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion) {
        super.bindAsSuggestion(suggestion);
        QuickContactBadge badge = (QuickContactBadge) findViewById(android.R.id.icon1);
        // This assumes icon1 is a QuickContactBadge and that the row carries a lookup URI, as
        // contact rows from Corpus do.
        badge.assignContactUri(Uri.parse(suggestion.getIntentData()));
    }
}

/*
 * Supplies suggestion row views of two kinds: a plain row and a contact row. getSuggestionViewType
 * maps a suggestion to index 0 or 1, and getSuggestionView uses that index in both viewClasses and
 * viewLayouts to either reuse a matching convertView or inflate the layout. The two arrays must
 * keep the same length and order, since getSuggestionViewTypeCount reports viewClasses.length.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.Context;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belrotor.fmquicksearch.Suggestion;

import mobi.ralvoto.launcher6pro.R;

/**
 *  Factory for the default suggestion views.
 */
public class DefaultSuggestionViewFactory implements SuggestionViewFactory {

    /**
     * Index 1 must stay the contact view, because getSuggestionViewType returns 1 for contact
     * suggestions.
     */
    private static final Class[] viewClasses = {DefaultSuggestionView.class, ContactSuggestionView.class}; 
    
    private static final int[] viewLayouts = {
        R.layout.suggestion,     
        R.layout.contact_suggestion
    };

    /**
     * Compared as a plain string prefix of the suggestion's intent data.
     */
    private static final String contactLookupPrefix = 
            ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString();

    private final Context context;

    public DefaultSuggestionViewFactory(Context context) {
        this.context = context;
    }
    
    private boolean isContactSuggestion(Suggestion suggestion) {
        String intentData = suggestion.getIntentData();
        // Null intent data counts as a plain suggestion, type 0.
        return intentData != null && intentData.startsWith(contactLookupPrefix);
    }

    @Override
    public int getSuggestionViewTypeCount() {
        return viewClasses.length;
    }

    @Override
    public int getSuggestionViewType(Suggestion suggestion) {
        return isContactSuggestion(suggestion) ? 1 : 0;
    }

    @Override
    public SuggestionView getSuggestionView(int viewType, View convertView, ViewGroup parent) {
        final View view;
        // viewType is the index into both arrays. convertView is reused only when its exact class
        // matches; otherwise a new view is inflated with the parent's layout params, without
        // attaching it.
        if (convertView != null && convertView.getClass().equals(viewClasses[viewType])) {
            view = convertView;
        } else {
            int layoutId = viewLayouts[viewType];
            LayoutInflater inflater = getLayoutInflater();
            view = inflater.inflate(layoutId, parent, false);
        }
        // The root of each layout must implement SuggestionView, or this cast throws
        // ClassCastException.
        return (SuggestionView) view;
    }

    /**
     * Looked up from the constructor's context on each inflation.
     */
    protected LayoutInflater getLayoutInflater() {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}

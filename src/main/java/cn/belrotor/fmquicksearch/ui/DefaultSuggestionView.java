/*
 * Fills a row layout holding text1, text2, icon1 and icon2 from the suggestion's current row. It
 * remembers the row's corpus for getSourceIcon and isSameSource; until the first bind that corpus
 * is null.
 */
package cn.belrotor.fmquicksearch.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.fmquicksearch.Corpus;
import cn.belrotor.fmquicksearch.Suggestion;

/**
 * A suggestion row: icon, one or two lines of text and the refine control.
 */
public class DefaultSuggestionView extends RelativeLayout implements SuggestionView {
    private Corpus corpus;

    public DefaultSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAsSuggestion(Suggestion suggestion) {
        corpus = suggestion.getCorpus();
        ((TextView) findViewById(android.R.id.text1)).setText(suggestion.getSuggestionText1());
        TextView text2 = (TextView) findViewById(android.R.id.text2);
        String second = suggestion.getSuggestionText2();
        text2.setText(second);
        // Web rows show the web label here; app and contact rows have no second line, so it
        // collapses.
        text2.setVisibility(TextUtils.isEmpty(second) ? View.GONE : View.VISIBLE);
        ((ImageView) findViewById(android.R.id.icon1)).setImageDrawable(suggestion.getIcon());
        // The refine control shows only when the row has refine text, so an empty typed query
        // hides it on the web row.
        findViewById(android.R.id.icon2).setVisibility(
                TextUtils.isEmpty(suggestion.getSuggestionQuery()) ? View.GONE : View.VISIBLE);
    }

    public Drawable getSourceIcon() {
        return corpus == null ? null : corpus.getIcon();
    }

    public boolean isSameSource(DefaultSuggestionView other) {
        // Corpus objects are compared by identity. Rows hold the instance that made them, so rows
        // from one registry corpus match.
        return corpus == other.corpus;
    }
}

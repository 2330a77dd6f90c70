package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import cn.belrotor.fmquicksearch.ui.SearchView;
import cn.belrotor.launcher2.util.LauncherLog;
import mobi.ralvoto.launcher6pro.R;

/**
 * Shows a page of hot words at a time; refresh turns to the next page and a tapped word is
 * searched on the web.
 */
public class HotWordsView extends LinearLayout implements View.OnClickListener {
    private static final int ROW_HEIGHT_DP = 40;
    private final String[] words;
    private int first;
    private int pageSize;

    public HotWordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        words = context.getResources().getStringArray(R.array.search_hot_words);
        pageSize = Math.min(6, words.length);
        showWords();
    }

    /** Shows the next page of words, wrapping to the start. */
    public void refresh() {
        first = (first + pageSize) % words.length;
        showWords();
    }

    /** Fits the page size to the height of the hot words area. */
    public void updateLayout() {
        View area = (View) getParent();
        if (area == null || area.getLayoutParams() == null) return;
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP,
                getResources().getDisplayMetrics());
        // One row is left for the refresh button.
        int rows = (int) (area.getLayoutParams().height / row) - 1;
        pageSize = Math.max(1, Math.min(words.length, rows));
        showWords();
    }

    private void showWords() {
        removeAllViews();
        for (int i = 0; i < pageSize; i++) {
            TextView word = new TextView(getContext());
            word.setText(words[(first + i) % words.length]);
            word.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            word.setPadding(16, 8, 16, 8);
            word.setOnClickListener(this);
            addView(word);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            SearchView.launchWebSearch(getContext(), ((TextView) v).getText().toString());
        } catch (UnsupportedEncodingException e) {
            LauncherLog.error("HotWordsView", "cannot encode", e);
        }
    }
}

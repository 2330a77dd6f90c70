/*
 * Holds the rows of one result in arrival order behind a single position. Callers move the
 * position with moveTo and then read the current row through the getters. SuggestionLogger and
 * SuggestionStats also move it, so a reader must move it again before reading.
 */
package cn.belrotor.fmquicksearch;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over suggestion rows: moveTo selects the row that the getters read.
 */
public class Suggestion {

    /** One suggestion row. */
    public static class Row {
        public final Corpus corpus;
        /**
         * text1 is the main line and text2 the second; only the web row sets text2, to the web
         * label.
         */
        public final String text1;
        public final String text2;
        public final Drawable icon;
        public final String intentAction;
        /**
         * intentData holds the contact lookup URI and component holds the app activity. Each row
         * from Corpus sets at most one of them, and the web row sets neither.
         */
        public final String intentData;
        public final ComponentName component;
        /**
         * query is the refine text: the typed query for the web row, and the label or name for app
         * and contact rows.
         */
        public final String query;

        public Row(Corpus corpus, String text1, String text2, Drawable icon, String intentAction,
                String intentData, ComponentName component, String query) {
            this.corpus = corpus;
            this.text1 = text1;
            this.text2 = text2;
            this.icon = icon;
            this.intentAction = intentAction;
            this.intentData = intentData;
            this.component = component;
            this.query = query;
        }
    }

    private final List<Row> rows = new ArrayList<Row>();
    private int position;

    void add(Row row) {
        rows.add(row);
    }

    public int getCount() {
        return rows.size();
    }

    public boolean moveTo(int pos) {
        position = pos;
        // The position is stored even when out of range; then false is returned and the getters
        // would throw, so check the result before reading.
        return pos >= 0 && pos < rows.size();
    }

    Row row() {
        return rows.get(position);
    }

    public Corpus getCorpus() {
        return row().corpus;
    }

    public boolean isWebSearchSuggestion() {
        return row().corpus.isWebCorpus();
    }

    public String getSuggestionText1() {
        return row().text1;
    }

    public String getSuggestionText2() {
        return row().text2;
    }

    public Drawable getIcon() {
        return row().icon;
    }

    public String getSuggestionQuery() {
        return row().query;
    }

    public String getIntentAction() {
        return row().intentAction;
    }

    public String getIntentData() {
        return row().intentData;
    }

    public ComponentName getIntentComponent() {
        return row().component;
    }
}

/*
 * Shows a single-choice list of the registry's corpora, reports a tapped choice to one listener,
 * then closes. List positions equal indexes into the registry list. The web corpus is reported as
 * null, which SuggestionsProvider takes to mean all corpora.
 */
package cn.belrotor.fmquicksearch;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher6pro.R;

/**
 * Lists the corpora and reports the one the user picks.
 */
public class SearchDialog extends Dialog implements AdapterView.OnItemClickListener {

    /** Told the name of the chosen corpus (null for all corpora). */
    public interface OnCorpusSelectedListener {
        void onCorpusSelected(String corpusName);
    }

    private final List<Corpus> corpora;
    private final ListView list;
    private OnCorpusSelectedListener listener;

    public SearchDialog(Context context) {
        super(context);
        setTitle(R.string.search_select_corpus);
        // Labels are read once here, so the rows keep the labels from the moment the dialog was
        // built.
        corpora = SearchApp.get(context).getCorpusRegistry().getAllCorpora();
        List<CharSequence> labels = new ArrayList<CharSequence>();
        for (Corpus corpus : corpora) {
            labels.add(corpus.getLabel());
        }
        list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<CharSequence>(context,
                android.R.layout.simple_list_item_single_choice, labels));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks the current corpus (the web one when null) and shows the dialog. */
    public void show(Corpus corpus) {
        // A null corpus checks index 0, the web corpus, to match onItemClick, which reports the
        // web corpus as null.
        int index = corpus == null ? 0 : corpora.indexOf(corpus);
        list.setItemChecked(index, true);
        show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Corpus corpus = corpora.get(position);
        if (listener != null) {
            listener.onCorpusSelected(corpus.isWebCorpus() ? null : corpus.getName());
        }
        // Dismissal comes after the listener call, so the listener always runs before any dismiss
        // listener of the dialog.
        dismiss();
    }
}

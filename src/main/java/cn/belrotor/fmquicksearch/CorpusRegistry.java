/*
 * Builds the three corpora once, in the fixed order web, apps, contacts, and hands them out as a
 * list or by name. The first call to registerObserver also starts listening for package
 * broadcasts. After that, any install, removal or change of a package notifies every observer so
 * it can search again, because the apps corpus reads the installed activities afresh on each
 * query.
 */
package cn.belrotor.fmquicksearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher6pro.R;

/**
 * The corpora that quick search knows; observers hear when the installed apps change.
 */
public class CorpusRegistry {
    private final Context context;
    private final List<Corpus> corpora = new ArrayList<Corpus>();
    private final DataSetObservable observable = new DataSetObservable();
    private BroadcastReceiver packageReceiver;

    CorpusRegistry(Context context) {
        this.context = context;
        // Web is index 0 and gets no hint id; SearchDialog.show relies on index 0 for a null
        // corpus.
        corpora.add(new Corpus(context, Corpus.WEB, R.string.search_corpus_web, 0, R.drawable.search_source_web));
        corpora.add(new Corpus(context, Corpus.APPS, R.string.search_corpus_apps,
                R.string.search_hint_apps, R.drawable.search_source_apps));
        corpora.add(new Corpus(context, Corpus.CONTACTS, R.string.search_corpus_contacts,
                R.string.search_hint_contacts, R.drawable.search_source_contacts));
    }

    public List<Corpus> getAllCorpora() {
        // This is the live list, not a copy, so callers share it with the registry.
        return corpora;
    }

    public Corpus getCorpus(String name) {
        for (Corpus corpus : corpora) {
            if (corpus.getName().equals(name)) return corpus;
        }
        // The result is null for a name that no corpus has, and for a null name.
        return null;
    }

    public Corpus getWebCorpus() {
        return getCorpus(Corpus.WEB);
    }

    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
        // The receiver is created and registered only for the first observer; later observers
        // reuse it.
        if (packageReceiver == null) {
            packageReceiver = new PackageReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            // Package broadcasts carry a package: URI, so without this scheme the filter would
            // match none of them.
            filter.addDataScheme("package");
            // RECEIVER_NOT_EXPORTED exists only from API 33, so older releases take the call
            // without flags.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(packageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(packageReceiver, filter);
            }
        }
    }

    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            observable.notifyChanged();
        }
    }
}

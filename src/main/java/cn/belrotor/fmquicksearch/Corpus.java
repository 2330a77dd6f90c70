/*
 * Answers a query for one source, chosen by the name fixed at construction. The web source gives
 * one row that starts a web search, the apps source matches launcher activities by label, and the
 * contacts source matches display names through the contacts provider. Each answer is a fresh list
 * of Suggestion.Row objects that point back to this corpus, so later code can tell which source a
 * row came from. The label, hint and icon are read from resources on every call.
 */
package cn.belrotor.fmquicksearch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.belrotor.launcher2.util.LauncherLog;
import mobi.ralvoto.launcher6pro.R;

/**
 * A body of information that is searched: the web, the installed apps or the contacts.
 */
public class Corpus {
    public static final String WEB = "web";
    public static final String APPS = "apps";
    public static final String CONTACTS = "contacts";

    private final Context context;
    private final String name;
    private final int labelId;
    private final int hintId;
    private final int iconId;

    /**
     * The ids are resource ids, and a hintId of 0 means no hint, which getHint turns into null.
     */
    Corpus(Context context, String name, int labelId, int hintId, int iconId) {
        this.context = context;
        this.name = name;
        this.labelId = labelId;
        this.hintId = hintId;
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public boolean isWebCorpus() {
        return WEB.equals(name);
    }

    public CharSequence getLabel() {
        return context.getString(labelId);
    }

    /** The query hint; null for the web corpus, which uses the default hint. */
    public CharSequence getHint() {
        return hintId == 0 ? null : context.getString(hintId);
    }

    public Drawable getIcon() {
        return context.getResources().getDrawable(iconId);
    }

    @Override
    public String toString() {
        return name;
    }

    /** Finds up to limit rows that match the normalised query. */
    List<Suggestion.Row> query(String query, int limit) {
        List<Suggestion.Row> rows = new ArrayList<Suggestion.Row>();
        if (WEB.equals(name)) {
            // The web row is always a single entry, whatever limit says. text1 is the query as
            // typed, text2 is the web label, and the query is also the row's refine text.
            rows.add(new Suggestion.Row(this, query, context.getString(R.string.search_web_label),
                    getIcon(), Intent.ACTION_WEB_SEARCH, null, null, query));
        } else if (APPS.equals(name)) {
            // The query is lowercased once here so that each label test in queryApps is a plain
            // contains. For example, the query "cam" matches the label "Camera", which lowercases
            // to "camera".
            queryApps(query.toLowerCase(Locale.getDefault()), limit, rows);
        } else if (CONTACTS.equals(name)) {
            queryContacts(query, limit, rows);
        }
        // An unknown name falls through every branch and yields an empty list.
        return rows;
    }

    private void queryApps(String query, int limit, List<Suggestion.Row> rows) {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            // The size is checked before each activity, so the loop stops once limit rows are
            // held, and a limit of 0 yields nothing.
            if (rows.size() >= limit) break;
            String label = String.valueOf(info.loadLabel(pm));
            if (label.toLowerCase(Locale.getDefault()).contains(query)) {
                ActivityInfo ai = info.activityInfo;
                // App rows carry the label as text1 and as refine text, with no second line and no
                // data, plus the explicit component that the intent is later built from.
                rows.add(new Suggestion.Row(this, label, null, info.loadIcon(pm), Intent.ACTION_MAIN,
                        null, new ComponentName(ai.packageName, ai.name), label));
            }
        }
    }

    private void queryContacts(String query, int limit, List<Suggestion.Row> rows) {
        Cursor c;
        try {
            c = context.getContentResolver().query(Contacts.CONTENT_URI,
                    new String[] {Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME},
                    Contacts.DISPLAY_NAME + " LIKE ?", new String[] {"%" + query + "%"},
                    Contacts.DISPLAY_NAME);
        } catch (RuntimeException e) {
            LauncherLog.warn("QSB.Corpus", "contacts unavailable: " + e);
            return;
        }
        if (c == null) return;
        try {
            while (rows.size() < limit && c.moveToNext()) {
                // Column indexes 0, 1 and 2 follow the projection order: id, lookup key, display
                // name.
                String display = c.getString(2);
                String uri = Contacts.getLookupUri(c.getLong(0), c.getString(1)).toString();
                rows.add(new Suggestion.Row(this, display, null, getIcon(), Intent.ACTION_VIEW, uri,
                        null, display));
            }
        } finally {
            // The cursor is closed in finally, so a failure while building a row still releases
            // it.
            c.close();
        }
    }
}

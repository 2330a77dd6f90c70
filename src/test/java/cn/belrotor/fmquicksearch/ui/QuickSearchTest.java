/*
 * Runs the launcher under Robolectric and drives both of its search views, the panel and the bar,
 * by typing into the query box and then reading, clicking or drawing the rows that each
 * SuggestionsView adapter builds. A small contacts provider and app entries added to the shadow
 * package manager supply the suggestion sources, and a shadowed fullscreen input method captures
 * completions in a static field. Each test calls start to build a fresh Launcher, with or without
 * a corpus URI or action, and idles after each change so that posted work runs. tearDown restores
 * the default locale and clears the captured completions so no test sees another's.
 */
package cn.belrotor.fmquicksearch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import cn.belrotor.fmquicksearch.SearchDialog;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.LockScreenActivity;
import cn.belrotor.launcher2.LockedAppUris;
import cn.belrotor.launcher2.hub.AppServerTest;
import mobi.ralvoto.launcher6pro.R;

/** Quick search in the launcher: the search panel (SearchView) and the search bar (WidgetSearchView). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuickSearchTest.FullscreenImm.class)
public class QuickSearchTest extends AppServerTest {
    /**
     * Prefix of the web-search URIs; the tests append the query, encoded as the views encode it,
     * and compare the result with a started intent's data.
     */
    private static final String WEB = "https://www.bing.com/search?q=";
    /**
     * Captured when the test is constructed, so tearDown can undo the Chinese default locale that
     * the hot-word test sets.
     */
    private final Locale locale = Locale.getDefault();
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    @Before
    public void setUp() {
        // Registers the provider under the real contacts authority, so the views' contact lookups
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The app that the "no" and "note" queries are expected to find.
        installApp("org.example.notes", "Notes Pad");
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // completions is static, so without this one test's captured completions could satisfy the
        // next test.
        completions = null;
    }

    /**
     * Makes the app show up in any query for MAIN/LAUNCHER activities; the label comes from
     * nonLocalizedLabel, and the activity class is pkg + ".Main", which the lock test relies on.
     */
    private static void installApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, info);
    }

    private void start(Intent intent) {
        // setup drives the activity through create, start and resume; calling start again replaces
        // controller and launcher with a new instance, which is how the tests switch intents.
        controller = Robolectric.buildActivity(Launcher.class, intent).setup();
        launcher = controller.get();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by 300 ms of virtual time and runs everything posted or
        // delayed up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The views are found by id in the launcher's layout; list and box search inside a given view
     * because the panel and the bar share child ids.
     */
    private SearchView panel() {
        return (SearchView) launcher.findViewById(R.id.search_view);
    }

    private WidgetSearchView bar() {
        return (WidgetSearchView) launcher.findViewById(R.id.widget_search_view);
    }

    private static SuggestionsView list(View view) {
        return (SuggestionsView) view.findViewById(R.id.suggestions);
    }

    private static TextView box(View view) {
        return (TextView) view.findViewById(R.id.search_src_text);
    }

    private static List<String> rows(View view) {
        SuggestionsView list = list(view);
        List<String> texts = new ArrayList<String>();
        // Each row is built fresh from the adapter rather than read from the list's children, so
        // rows outside the visible area count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(android.R.id.text1)).getText()
                    + (row instanceof ContactSuggestionView ? "@contact" : ""));
        }
        return texts;
    }

    private static void type(View view, String text) {
        // setText fires the box's text watchers, and idle then lets the suggestions refresh.
        box(view).setText(text);
        idle();
    }

    private static View row(View view, int position) {
        // The row is not attached to the list, but its listeners come from the adapter, so
        // performClick acts as a tap.
        return list(view).getAdapter().getView(position, null, list(view));
    }

    private Intent nextStarted() {
        // Pops the next intent the launcher started; it is null when nothing has started since the
        // last pop.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typingShowsAppsContactsAndWebAndEmptyQueryShowsHint() {
        start(new Intent(Intent.ACTION_MAIN));
        for (View view : new View[] {panel(), bar()}) {
            // In both views, "no" lists the query row first, then apps, then contacts.
            type(view, "no");
            assertEquals(View.VISIBLE, list(view).getVisibility());
            assertEquals(Arrays.asList("no", "Notes Pad", "Nora Jones@contact"), rows(view));

            // Clearing the query hides the list without collapsing it (INVISIBLE, not GONE),
            // empties the adapter and brings back the configured hint.
            type(view, "");
            assertEquals(View.INVISIBLE, list(view).getVisibility());
            assertEquals(0, list(view).getAdapter().getCount());
            assertEquals(LauncherConfig.searchHint, box(view).getHint().toString());
        }
        // On the home screen the bar grows over the pages to show its list.
        type(bar(), "no");
        SuggestionsView list = list(bar());
        assertTrue(list.getHeight() > 0 && list.getBottom() <= bar().getHeight());
        // Each section's icon sits in a column of its own, left of the rows and clear of them.
        View first = list.getChildAt(0);
        // The icon is twelve sixteenths of a row's height, so a 64-pixel row gives a 48-pixel icon
        // and the rows must start at 96 or further right.
        int icon = first.getHeight() * 12 / 16;
        assertTrue(first.getLeft() >= 2 * icon);
        // NATIVE graphics mode makes draw produce real pixels, so the icon column can be checked
        // by its colour.
        Bitmap drawn = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(drawn));
        // Samples at x equal to one icon width, halfway down the first row, which falls inside the
        // icon column.
        assertEquals(0xFF3377DD, drawn.getPixel(icon, first.getTop() + first.getHeight() / 2));
    }

    @Test
    public void tappingLaunchesRanksByClicksAndRefineFillsQuery() {
        installApp("org.example.notebook", "Notebook");
        start(new Intent(Intent.ACTION_MAIN));
        type(panel(), "note");
        assertEquals(Arrays.asList("note", "Notes Pad", "Notebook"), rows(panel()));
        // Row 2 is Notebook; its launch intent names its package and carries the row's label as
        // the query extra.
        row(panel(), 2).performClick();
        Intent started = nextStarted();
        assertEquals("org.example.notebook", started.getComponent().getPackageName());
        assertEquals("Notebook", started.getStringExtra(SearchManager.QUERY));

        type(bar(), "note");
        // The earlier tap moved Notebook above Notes Pad, so the ranking by taps is shared between
        // the panel and the bar.
        assertEquals(Arrays.asList("note", "Notebook", "Notes Pad"), rows(bar()));
        // Row 0 is the query itself and opens a web search for it.
        row(bar(), 0).performClick();
        assertEquals(Uri.parse(WEB + "note"), nextStarted().getData());
        // An app found by the bar keeps its lock.
        ContentValues locked = new ContentValues();
        locked.put("pkgName", "org.example.notes");
        locked.put("className", "org.example.notes.Main");
        // Locks Notes Pad by package and activity class, matching what installApp registered.
        launcher.getContentResolver().insert(LockedAppUris.CONTENT_URI, locked);
        // Row 2 of the bar is now Notes Pad, and launching it goes to LockScreenActivity instead
        // of the app.
        row(bar(), 2).performClick();
        assertEquals(LockScreenActivity.class.getName(), nextStarted().getComponent().getClassName());

        for (View view : new View[] {panel(), bar()}) {
            // icon2 is a row's refine button: it copies the row's label and a trailing space into
            // the box and keeps the list shown; the label differs between the views because each
            // has its own order.
            row(view, 1).findViewById(android.R.id.icon2).performClick();
            idle();
            String refined = view == bar() ? "Notebook " : "Notes Pad ";
            assertEquals(refined, box(view).getText().toString());
            assertEquals(View.VISIBLE, list(view).getVisibility());
        }
    }

    @Test
    public void submitOpensEncodedWebSearchOrPromptsWithoutNetwork() {
        start(new Intent(Intent.ACTION_MAIN));
        for (View view : new View[] {panel(), bar()}) {
            // With a network, Enter in either box starts an ACTION_VIEW intent whose query is
            // form-encoded, so the space becomes "+".
            type(view, "a b");
            box(view).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            Intent web = nextStarted();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(Uri.parse(WEB + "a+b"), web.getData());
        }
        ConnectivityManager cm = launcher.getSystemService(ConnectivityManager.class);
        // With no active network, both views ask first and do not start a web search.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (View view : new View[] {panel(), bar()}) {
            // Reset so that getLatestDialog returns this iteration's prompt rather than one left
            // by the other view.
            ShadowDialog.reset();
            type(view, "a b");
            box(view).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertNull(nextStarted());
            // Clicks the first button found, depth first, in the prompt's view tree; the prompt
            // must then be dismissed.
            find(prompt.getWindow().getDecorView(), Button.class).performClick();
            assertFalse(prompt.isShowing());
            // The list's "Search the web" row asks the same.
            row(view, 0).performClick();
            // The web row opens a new prompt rather than reshowing the dismissed one, and it still
            // starts nothing.
            assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
            assertNull(nextStarted());
        }
    }

    @Test
    public void clearCorpusIntentCorpusDialogAndState() {
        // A qsb.corpus URI on the start intent limits both views to one corpus; with contacts,
        // "no" yields only the contact row.
        start(new Intent(Intent.ACTION_MAIN, Uri.parse("qsb.corpus://contacts")));
        for (View view : new View[] {panel(), bar()}) {
            type(view, "no");
            assertEquals(Arrays.asList("Nora Jones@contact"), rows(view));
            // The clear button empties the box, hides the list and leaves the corpus-specific
            // hint.
            view.findViewById(R.id.search_clear_text).performClick();
            idle();
            assertEquals("", box(view).getText().toString());
            assertEquals(View.INVISIBLE, list(view).getVisibility());
            assertEquals("Search contacts", box(view).getHint().toString());
        }

        // This action opens one SearchDialog for each view; position 1 in each corpus list selects
        // apps.
        start(new Intent("cn.belrotor.fmquicksearch.action.QSB_AND_SELECT_CORPUS"));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        assertTrue(dialogs.get(0) instanceof SearchDialog && dialogs.get(1) instanceof SearchDialog);
        pick(dialogs.get(0), 1);
        pick(dialogs.get(1), 1);
        assertEquals("apps", panel().getCorpusName());
        assertEquals("apps", bar().getCorpusName());
        // After the choice, the launcher's intent carries the global-search action instead.
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, launcher.getIntent().getAction());

        type(panel(), "no");
        // recreate runs the save and restore cycle; the panel brings back both its corpus and its
        // query text.
        controller.recreate();
        launcher = controller.get();
        idle();
        assertEquals("apps", panel().getCorpusName());
        assertEquals("no", panel().getQueryText());
        // The bar keeps no state and takes none of the panel's, though its box has the same id.
        assertEquals("", box(bar()).getText().toString());
    }

    /**
     * performItemClick also passes position as the id; choosing a corpus must close the dialog.
     */
    private static void pick(Dialog dialog, int position) {
        ListView corpora = find(dialog.getWindow().getDecorView(), ListView.class);
        corpora.performItemClick(null, position, position);
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches the view tree depth first, root included, and returns the first view of the given
     * class, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void hotWordsShowInChineseAndRefresh() {
        start(new Intent(Intent.ACTION_MAIN));
        // Under the test's default locale the hot-word area is GONE.
        assertEquals(View.GONE, panel().findViewById(R.id.hotwords_area).getVisibility());

        // With a Chinese default locale, the next Launcher shows hot words taken in order from
        // search_hot_words.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        start(new Intent(Intent.ACTION_MAIN));
        SearchView view = panel();
        assertEquals(View.VISIBLE, view.findViewById(R.id.hotwords_area).getVisibility());
        String[] words = launcher.getResources().getStringArray(R.array.search_hot_words);
        TextView first = (TextView) view.hotWordsView.getChildAt(0);
        assertEquals(words[0], first.getText().toString());
        // page is the number of words shown at once, and each refresh advances by that step.
        int page = view.hotWordsView.getChildCount();

        // Refreshing moves on one page and wraps around the array: with 10 words and 4 per page,
        // the first word goes from words[0] to words[4], and showQueryInput moves it on to
        // words[8].
        view.findViewById(R.id.btn_hotword).performClick();
        assertEquals(words[page % words.length], ((TextView) view.hotWordsView.getChildAt(0)).getText());
        view.showQueryInput();
        assertEquals(words[2 * page % words.length], ((TextView) view.hotWordsView.getChildAt(0)).getText());

        // Tapping a hot word starts a web search with the word encoded by Uri.encode.
        view.hotWordsView.getChildAt(1).performClick();
        assertEquals(Uri.parse(WEB + Uri.encode(words[1])), nextStarted().getData());

        // Typing hides the area as INVISIBLE, and clearing the query shows it again.
        type(view, "no");
        assertEquals(View.INVISIBLE, view.findViewById(R.id.hotwords_area).getVisibility());
        type(view, "");
        assertEquals(View.VISIBLE, view.findViewById(R.id.hotwords_area).getVisibility());
    }

    @Test
    public void queryNormalisation() {
        start(new Intent(Intent.ACTION_MAIN));
        // ASCII spaces mixed with the ideographic space U+3000 count as an empty query, so no list
        // is shown.
        type(panel(), "  \u3000 ");
        assertEquals(View.INVISIBLE, list(panel()).getVisibility());
        // Blanks are trimmed at both ends, and an inner run of spaces, U+3000 and a tab collapses
        // to a single space.
        type(panel(), " a \u3000\t b ");
        assertEquals("a b", rows(panel()).get(0));
    }

    @Test
    public void corpusFromUriNeedsQsbScheme() {
        // Only the qsb.corpus scheme selects a corpus, and an unknown corpus name selects none in
        // either view.
        start(new Intent(Intent.ACTION_MAIN, Uri.parse("http://apps")));
        assertNull(panel().getCorpusName());
        start(new Intent(Intent.ACTION_MAIN, Uri.parse("qsb.corpus://unknown")));
        assertNull(panel().getCorpusName());
        assertNull(bar().getCorpusName());
        start(new Intent(Intent.ACTION_MAIN, Uri.parse("qsb.corpus://apps")));
        assertEquals("apps", panel().getCorpusName());
    }

    @Test
    public void resultLimitsForAllAndSingleCorpus() {
        // Forty matching apps, more than either limit below.
        for (int i = 0; i < 40; i++) {
            installApp("org.example.app" + i, "App " + i);
        }
        start(new Intent(Intent.ACTION_MAIN));
        type(panel(), "app");
        // With all corpora, the panel's adapter holds 12 rows.
        assertEquals(12, list(panel()).getAdapter().getCount());
        start(new Intent(Intent.ACTION_MAIN, Uri.parse("qsb.corpus://apps")));
        type(bar(), "app");
        // With only the apps corpus, the bar's adapter holds 30 rows.
        assertEquals(30, list(bar()).getAdapter().getCount());
    }

    @Test
    public void fullscreenCompletionsKeepOnlyWebRowsForWebCorpus() {
        start(new Intent(Intent.ACTION_MAIN));
        type(panel(), "no");
        // In fullscreen, a view searching all corpora hands the input method only its web row, the
        // query text.
        assertEquals(1, completions.length);
        assertEquals("no", completions[0].getText());
        start(new Intent(Intent.ACTION_MAIN, Uri.parse("qsb.corpus://apps")));
        type(bar(), "no");
        assertEquals(1, completions.length);
        // With the apps corpus, the single completion is the app row's label.
        assertEquals("Notes Pad", completions[0].getText());
    }

    /**
     * Written by FullscreenImm and read by the tests; it is static because Robolectric creates the
     * shadow instance itself.
     */
    static CompletionInfo[] completions;

    /** An input method in fullscreen mode that keeps the completions it is given. */
    @Implements(InputMethodManager.class)
    public static class FullscreenImm extends ShadowInputMethodManager {
        @Implementation
        protected boolean isFullscreenMode() {
            // Reports fullscreen, so the search views pass their rows to displayCompletions.
            return true;
        }

        @Implementation
        protected void displayCompletions(View view, CompletionInfo[] infos) {
            // Keeps only the latest array; each call replaces the one before.
            completions = infos;
        }
    }

    /** The host's contacts provider: a table searched with the SQL it is given. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database that lives only as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE c (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT)");
            // Two contacts; only the first is expected to match "no".
            db.execSQL("INSERT INTO c VALUES (1, 'nj', 'Nora Jones'), (2, 'bs', 'Bob Stone')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored, and the caller's projection, selection, arguments and sort go
            // straight to the single table, so every contacts URI the views query reads these
            // rows.
            return db.query("c", projection, selection, args, null, null, sort);
        }

        /**
         * getType, insert, delete and update do nothing, since the tests only read contacts.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

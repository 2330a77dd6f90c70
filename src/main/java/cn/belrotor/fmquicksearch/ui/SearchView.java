package cn.belrotor.fmquicksearch.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.belrotor.fmquicksearch.SessionTracker;
import cn.belrotor.fmquicksearch.SearchApp;
import cn.belrotor.fmquicksearch.SearchDialog;
import cn.belrotor.fmquicksearch.SearchSettings;
import cn.belrotor.fmquicksearch.Corpus;
import cn.belrotor.fmquicksearch.CorpusRegistry;
import cn.belrotor.fmquicksearch.Suggestion;
import cn.belrotor.fmquicksearch.SuggestionIntentFactory;
import cn.belrotor.fmquicksearch.SuggestionResult;
import cn.belrotor.fmquicksearch.SuggestionsProvider;
import cn.belrotor.fmquicksearch.SuggestionStats;
import cn.belrotor.fmquicksearch.SuggestionLogger;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.HotWordsView;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.VersionUtil;
import cn.belrotor.launcher2.WebSearchConfig;
import cn.belrotor.launcher2.util.LauncherLog;
import cn.belrotor.launcher2.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import lib.core.text.util.query.QueryNormalizer;
import mobi.ralvoto.launcher6pro.R;

/**
 * The search widget handles all aspects of querying a corpus and displaying the results.
 *
 * The term "corpus" refers to the body of information that we are searching over. For more
 * information, see {@link Corpus}.
 *
 */
public class SearchView extends RelativeLayout {
    private static final String TAG = "QSB.SearchView";
    
    private boolean logPending;
    private SessionTracker sessionTracker;

    private CorpusObserver mCorpusObserver;

    /**
     * The corpus currently being searched (may be {@code null}).
     */
    private Corpus corpus;

    /**
     * The app data bundle taken from the launching intent.
     */
    private Bundle appSearchData;

    protected boolean enabled = true;

    /**
     * False while the query text is being set programmatically.
     */
    boolean queryTextReady;

    /**
     * The adapter used to display the suggestions list.
     */
    private SuggestionsAdapter suggestionsAdapter;

    /**
     * The search dialog.
     */
    private SearchDialog searchDialog;

    /* These views are created once when the search widget is initialized. */
    private Launcher launcher;
    boolean inputActive = false;
    QueryTextView queryTextView;
    private ImageButton clearButton;

    private SuggestionsView suggestionsView;
    
    HotWordsView hotWordsView;
    private View hotwordsArea;
    private View hotwordButton;
    
    private int screenHeight = 0;
    private int screenWidth = 0;
    private int queryPaddingLeft = 10;
    private int queryPaddingTop = 10;
    private int queryHeight = 30;
    private int suggestionsHeight;
    private int horizontalPadding = 10;
    public static int queryWidth;
    
    protected Drawable emptyBackground;

    /**
     * The default query text background.
     */
    protected Drawable defaultBackground;

    /**
     * Handler for delayed hide requests.
     */
    private final Handler handler = new Handler();
    private final Runnable hideRunnable = new HideRunnable(this);
    private final Runnable showRunnable = new ShowRunnable(this);
    

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    public SearchView(Context context) {
        super(context);
        
    }

    private boolean isDialogShowing() {
        return searchDialog != null && searchDialog.isShowing();
    }

    private void dismissDialog() {
        if (searchDialog != null) searchDialog.dismiss();
    }

    /**
     * All corpora and a single corpus have separate result limits.
     */
    private int getSuggestionCount() {
        SearchSettings searchSettings = getSearchSettings();
        if (corpus == null) {
            return searchSettings.getMaxResultsForAllCorpora();
        } else {
            return searchSettings.getMaxResultsForSingleCorpus();
        }
    }

    /**
     * Posts a delayed request to hide the widget.
     */
    final void scheduleHide() {
        // Removing first keeps at most one pending hide, so each call restarts the full delay.
        handler.removeCallbacks(hideRunnable);
        long hideDelay = getSearchSettings().getHideDelay();
        handler.postDelayed(hideRunnable, hideDelay);
    }

    /**
     * Finds the corpus in a URI.
     *
     * @param uri A URI.
     * @return The corpus encoded in the URI (may be {@code null}).
     */
    private String getCorpusFromUri(Uri uri) {
        // Only "qsb.corpus" URIs name a corpus, and the authority is the name. Any other or null
        // URI means all corpora.
        if (uri != null && QSB_CORPUS_URI_SCHEME.equals(uri.getScheme())) {
            return uri.getAuthority();
        }
        return null;
    }

    private static final String QSB_CORPUS_URI_SCHEME = "qsb.corpus";

    /**
     * Opens a web search for the query, or shows a prompt when there is no network.
     */
    
    public static void launchWebSearch(Context context, String query) throws UnsupportedEncodingException
    {
    	    		
    	// Null or empty input returns silently, with no dialog and no launch.
    	if (context == null || query == null || query.length() == 0) {
            return;
        }    	
    	
    	// The query is encoded before being appended, so the base URL must end where the query
    	// goes. For example, "a b" becomes "a+b".
    	query = URLEncoder.encode(query, "UTF-8");
    	String url = WebSearchConfig.searchUrl;
    	// A null or empty configured URL falls back to the default search URL.
    	if (url == null || "".equals(WebSearchConfig.searchUrl)) {
    		url = WebSearchConfig.getDefaultSearchUrl(context);
    	}
    	url += query;
		// With no network, a non-cancelable dialog is shown and nothing is launched.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			new IosLikeDialogBuilder(context).setTitle(R.string.backup_tips_prompt).setMessage(R.string.no_network_connect).setCancelable(false).setPositiveButton(R.string.ok, new NoNetworkOkListener()).show();
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
    }

    /**
     * Updates the query text, and selects it if appropriate.
     */
    private void setQueryText(String query, boolean selectAll) {
        // The flag is cleared while the text is set in code, so the text watcher can tell these
        // edits from typing. It must be set back to true afterwards, or later user edits are
        // ignored.
        queryTextReady = false;
        queryTextView.setText(query);
        queryTextView.setTextSelection(selectAll);
        queryTextReady = true;
    }

    /**
     * Forwards the key event to the query text box.
     *
     * @param keyCode The key code.
     * @param event The key event.
     * @return Whether event was forwarded.
     */
    private boolean forwardKeyToQuery(int keyCode, KeyEvent event) {
        // System and D-pad keys are not forwarded, so list navigation keeps working.
        if (event.isSystem() || isNavigationKey(keyCode)) {
            return false;
        }

        LauncherLog.debug(TAG, "Forwarding key to query box: " + event);
        // If the box cannot take focus, the key is reported as not handled.
        if (queryTextView.requestFocus()) {
            return queryTextView.dispatchKeyEvent(event);
        }

        return false;
    }

    /**
     * Constructs a {@link CompletionInfo} array corresponding to the completions in the
     * specified suggestion.
     *
     * @param suggestion The suggestion.
     * @return Completions to show in the IME.
     */
    private CompletionInfo[] getCompletionInfos(Suggestion suggestion) {
        int count = suggestion.getCount();
        ArrayList completions = new ArrayList(count);

        boolean isWebSearch = isWebCorpus();

        for (int pos = 0; pos < count; pos++) {
            suggestion.moveTo(pos);
            // in web search, only show suggestions that will be useful in the URL bar
            if (!isWebSearch || suggestion.isWebSearchSuggestion()) {
                String text1 = suggestion.getSuggestionText1();
                // The id and position are both the cursor row, so a chosen completion maps back to
                // its suggestion.
                CompletionInfo completion = new CompletionInfo(pos, pos, text1);
                completions.add(completion);
            }
        }
        return (CompletionInfo[]) completions.toArray(new CompletionInfo[completions.size()]);
    }

    /**
     * Sets up the widget based on an {@link Intent#ACTION_SEARCH} intent.
     *
     * @param intent The intent.
     */
    private void setupFromIntent(Intent intent) {
        LauncherLog.debug(TAG, "setupFromIntent(" + intent.toUri(0) + ")");
        String corpusName = getCorpusFromUri(intent.getData());
        String query = intent.getStringExtra(SearchManager.QUERY);
        Bundle appSearchData = intent.getBundleExtra(SearchManager.APP_DATA);
        boolean selectQuery = intent.getBooleanExtra(SearchManager.EXTRA_SELECT_QUERY, false);

        setCorpus(corpusName);
        setQueryText(query, selectQuery);
        this.appSearchData = appSearchData;
        if (isSelectCorpusAction()) {
            showDialog();
        }
    }

    /**
     * Sets the query hint.
     *
     * @param corpusHint The corpus-specific hint, or {@code null} to use a default hint.
     */
    private void setQueryHint(String corpusHint) {
    	// The returned instance is unused; only the call matters before LauncherConfig.searchHint
    	// is read.
    	LauncherConfig.getInstance(launcher);
        // Unit 0 is pixels, so the text is half the box height. For example, a 40-px box gives
        // 20-px text.
        queryTextView.setTextSize(0, queryHeight / 2.0f);
        if (corpusHint == null) {
            queryTextView.setHint(LauncherConfig.searchHint);
        } else {
            queryTextView.setHint(corpusHint);
        }
    }

    /**
     * Finds the corpus with the given name.
     *
     * @param corpusName The name of the corpus to find.
     * @return The requested corpus, or {@code null} if not found.
     */
    private Corpus findCorpus(String corpusName) {
        if (corpusName != null) {
            Corpus externalCorpus = getCorpusRegistry().getCorpus(corpusName);
            if (externalCorpus == null) {
                LauncherLog.warn(TAG, "Unknown corpus " + corpusName);
            } else {
                return externalCorpus;
            }
        }
        return null;
    }

    /**
     * Changes the corpus.
     *
     * @param corpusName The name of the corpus to use.
     */
    private void setCorpus(String corpusName) {
        LauncherLog.debug(TAG, "setCorpus(" + corpusName + ")");
        corpus = findCorpus(corpusName);
        suggestionsAdapter.setCorpus(corpus);
        setQueryEmpty(getQueryText().length() == 0);
    }

    /**
     * Updates the query box background depending on whether the query is empty or not.
     *
     * The empty query box has a different background when searching the web.
     *
     * @param empty Whether the query is empty or not.
     */
    private void updateQueryBackground(boolean empty) {
        if (empty) {
            // empty query
            if (isWebCorpus()) {
                // web corpus, using default background
                queryTextView.setBackgroundDrawable(defaultBackground);
                setQueryHint(null);
            } else {
                // non-web corpus, using empty query specific background
                if (emptyBackground == null) {
                    // Loaded lazily once and then reused.
                    emptyBackground = getResources().getDrawable(R.drawable.textfield_search_empty);
                }
                queryTextView.setBackgroundDrawable(emptyBackground);
                setQueryHint((String)corpus.getHint());
            }
        } else {
            // non empty query, always use default background
            queryTextView.setBackgroundResource(R.drawable.textfield_search);
        }
        // Padding is reset after each background change, since setting a background drawable can
        // apply that drawable's own padding.
        queryTextView.setPadding(0, 0, 0, 0);
    }

    /**
     * @param keyCode The key.
     * @return Whether the key is a navigation key.
     */
    private boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
        }
        return false;
    }

    /**
     * Gets the activity that is running right now.
     *
     * @return The activity, or {@code null} if no activity was found.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * @return Whether the launcher intent asks to select a corpus.
     */
    private boolean isSelectCorpusAction() {
        return "cn.belrotor.fmquicksearch.action.QSB_AND_SELECT_CORPUS".equals(
                launcher.getIntent().getAction());
    }

    /**
     * Replaces a select-corpus action in the launcher intent with a global search action.
     */
    final void convertToGlobalSearch() {
        Intent intent = launcher.getIntent();
        String action = intent.getAction();
        if ("cn.belrotor.fmquicksearch.action.QSB_AND_SELECT_CORPUS".equals(action)) {
            // A copy of the intent keeps data and extras and changes only the action. Other
            // actions are left untouched.
            Intent newIntent = new Intent(intent);
            newIntent.setAction(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
            launcher.setIntent(newIntent);
        }
    }

    /**
     * @return The name of the current corpus.
     */
    final String getCorpusName() {
        // Null when searching all corpora.
        return corpus == null ? null : corpus.getName();
    }

    private SearchSettings getSearchSettings() {
        return getSearchApp().getSettings();
    }

    private SuggestionStats getSuggestionStats() {
        return getSearchApp().getSuggestionStats();
    }

    private SuggestionsProvider getSuggestionsProvider() {
        return getSearchApp().getSuggestionsProvider();
    }

    private SuggestionLogger getSuggestionLogger() {
        return getSearchApp().getSuggestionLogger();
    }

    /**
     * @return The query text.
     */
    final String getQueryText() {
        Editable text = queryTextView.getText();
        // Never null; an absent text gives "".
        return text == null ? "" : text.toString();
    }

    // Convenience methods.

    public SearchApp getSearchApp() {
        return SearchApp.get(launcher);
    }

    protected void launchIntent(Intent intent) {
        if (intent != null) {
            try {
                // A RuntimeException such as a missing activity is logged instead of crashing the
                // view.
                launcher.launchSearchIntent(intent);
            } catch (RuntimeException ex) {
                LauncherLog.error(TAG, "Failed to start " + intent.toUri(0), ex);
            }
        }
    }

    protected void restoreState(Bundle bundle) {
        if (bundle != null) {
            String corpusName = bundle.getString("corpus");
            String queryText = bundle.getString("query");
            setCorpus(corpusName);
            setQueryText(queryText, false);
        }
    }

    /**
     * Gets suggestions from the suggestions provider and updates the suggestions list UI.
     *
     * @param query The user's query.
     */
    protected void updateSuggestions(String query) {
    	
    	// Normalised first, so the empty check and the adapter both see the same text.
    	query = QueryNormalizer.normalize(query);
        LauncherLog.debug(TAG, "getSuggestions(\"" + query + "\"," + corpus + ","
                + getSuggestionCount() + ")");
        SuggestionResult suggestions = null;
        if (!query.equals("")) {
        	// INVISIBLE rather than GONE keeps the area's space and lets the empty-query branch
        	// show it again. A GONE area is never touched.
        	if (hotwordsArea != null && hotwordsArea.getVisibility() != View.GONE)
        		hotwordsArea.setVisibility(View.INVISIBLE);
        	
            suggestions = getSuggestionsProvider().getSuggestions(
                    query, corpus, getSuggestionCount());
            // The session start is logged only once, on the first non-empty query while logPending
            // is set.
            if (logPending) {
                logPending = false;
                String referrer = launcher.getIntent().getStringExtra("source");
                int sessionId = sessionTracker.getSessionId();
                SuggestionLogger suggestionLogger = getSuggestionLogger();
                suggestionLogger.logStart(sessionId, referrer, corpus, suggestions.getCorpora());
                getSearchApp().onSearchStarted();
            }
        } else {
        	if (hotwordsArea != null && hotwordsArea.getVisibility() != View.GONE) {
        		if (Locale.getDefault().getLanguage().equals("zh"))
        			hotwordsArea.setVisibility(View.VISIBLE);
        		else
        			hotwordsArea.setVisibility(View.INVISIBLE);
        	}
        }

        suggestionsAdapter.setQuery(query);

        // Suggestions are null exactly when the normalised query is empty.
        if (suggestions == null) {
            suggestionsView.setVisibility(View.INVISIBLE);
            clearButton.setImageDrawable(getResources().getDrawable(R.drawable.search_clear_default_icon));
            setQueryHint(null);
        } else {
            suggestionsView.setVisibility(View.VISIBLE);
            
            // API 14 and later use a flat colour; older versions use the shape drawable.
            if (VersionUtil.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            	suggestionsView.setBackgroundColor(0xffe4e5e6);
            else
            	suggestionsView.setBackgroundDrawable(getResources().getDrawable(R.drawable.suggestions_view_bg_shape));
            
            
            clearButton.setImageDrawable(getResources().getDrawable(R.drawable.search_clear_icon));
        }

        suggestionsAdapter.setSuggestions(suggestions);
    }

    

    protected void setQueryEmpty(boolean emptyQuery) {
        updateQueryBackground(emptyQuery);
    }


    /**
     * Starts a web search for the current query text.
     *
     * @param keyCode Not used.
     * @return Whether there was a query to search for.
     */
    protected boolean submitQuery(int keyCode) {
    	
    	// An empty box submits nothing and returns false. keyCode is not read.
    	if (queryTextView.getText().toString().length() <= 0)
    		return false;
    	
    	try {
    		launchWebSearch(launcher, queryTextView.getText().toString());
    		// Input is dismissed only if the launch did not throw.
    		dismissQueryInput();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Returns true even when encoding failed, because the query was non-empty.
		return true;
    }

    /**
     * Launches the suggestion at the given position on ENTER, SEARCH or DPAD_CENTER keys.
     *
     * @param position The position of the suggestion.
     * @param keyCode The code of the key being pressed.
     * @param event The key event.
     * @return Whether the event was handled.
     */
    protected boolean handleEnterKey(int position, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_SEARCH
                && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return false;
        }
        return launchSuggestion(position);
    }

    /**
     * Makes a suggestion active and returns it, if the given position is valid.
     */
    protected Suggestion getSuggestionAt(int position) {
        Suggestion suggestions = getCurrentSuggestion();
        if (suggestions == null) {
            return null;
        }
        int count = suggestions.getCount();
        // Out-of-range positions are logged and give null. Otherwise the shared cursor is left on
        // that row.
        if (position < 0 || position >= count) {
            LauncherLog.warn(TAG, "Invalid suggestion position " + position + ", count = " + count);
            return null;
        }
        suggestions.moveTo(position);
        return suggestions;
    }

    public CorpusRegistry getCorpusRegistry() {
        return getSearchApp().getCorpusRegistry();
    }


    /**
     * Saves the current state of the widget.
     *
     * @param bundle A bundle to save the state to.
     */
    public void saveState(Bundle bundle) {
        bundle.putString("corpus", getCorpusName());
        bundle.putString("query", getQueryText());
    }

    protected void onQueryFocusChanged(boolean gainFocus) {
    }

    protected void showDialog() {
        // The dialog is created and its listeners attached only once. The corpus is updated on
        // every call.
        if (searchDialog == null) {
            searchDialog = createDialog();
            searchDialog.setOwnerActivity(launcher);
            searchDialog.setOnDismissListener(new DialogDismissListener(this));
            searchDialog.setOnCorpusSelectedListener(new DialogSuggestionListener(this));
        }
        searchDialog.show(corpus);
    }

    protected void onSuggestionsVisibilityChanged(boolean visible) {
    }

    /**
     * Launches a suggestion.
     *
     * @param position The position in the list of the suggestion to launch.
     * @return Whether a suggestion was actually launched.
     */
    protected boolean launchSuggestion(int position) {
        Suggestion suggestions = getSuggestionAt(position);
        if (suggestions == null) return false;
        LauncherLog.debug(TAG, "Launching suggestion " + position);
        getSuggestionLogger().logClick(position, suggestions, getAnsweredCorpora(), 0);
        getSuggestionStats().reportClick(suggestions, position);
        // Positions the cursor again before the intent is built, so the intent does not depend on
        // where the logging calls left it.
        suggestions.moveTo(position);
        Intent intent = SuggestionIntentFactory.createIntent(launcher, suggestions, appSearchData);
        launchIntent(intent);
        return true;
    }

    /**
     * @return A new instance of {@link SearchDialog}.
     */
    protected SearchDialog createDialog() {
        return new SearchDialog(launcher);
    }

    /**
     * Called when the user long clicks on a suggestion.
     *
     * @param position The position of the suggestion that was clicked on.
     * @return Whether the click was handled.
     */
    protected boolean onSuggestionLongClick(int position) {
        LauncherLog.debug(TAG, "Long clicked on suggestion " + position);
        return false;
    }

    

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Activity activity = getActivity();
        // Back is handled before the IME only when hosted in an Activity. A first DOWN starts
        // tracking, and the matching UP hides the keyboard and then goes back. Repeats, canceled
        // presses and untracked UPs fall through.
        if (activity != null
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()
                        && state.isTracking(event)) {
                    hideQueryKeyboard();
                    activity.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * @return The corpus currently being searched.
     */
    protected Corpus getActiveCorpus() {
        // A null corpus falls back to the web corpus, which may itself be absent, giving null.
        if (corpus != null) return corpus;

        Corpus activeCorpus = getCorpusRegistry().getWebCorpus();
        if (activeCorpus == null) {
            LauncherLog.info(TAG, "No web corpus");
        }
        return activeCorpus;
    }

    /**
     * Handles a click on the query refinement icon of a suggestion.
     */
    protected void onQueryRefineClicked(int position) {
        LauncherLog.debug(TAG, "query refine clicked, pos " + position);
        Suggestion suggestion = getSuggestionAt(position);
        if (suggestion != null) {
            String queryText = suggestion.getSuggestionQuery();
            if (!TextUtils.isEmpty(queryText)) {
                getSuggestionLogger().logClick(position, suggestion,
                        getAnsweredCorpora(), 1);
                // A trailing space is appended so the user can type the next word. Suggestions are
                // refreshed here directly for the new text.
                String refinedQuery = queryText + " ";
                setQueryText(refinedQuery, false);
                updateSuggestions(refinedQuery);
                queryTextView.requestFocus();
            }
        }
    }

    /**
     * @return {@code true} if the active corpus is the web corpus.
     */
    protected boolean isWebCorpus() {
        Corpus activeCorpus = getActiveCorpus();
        return activeCorpus != null && activeCorpus.isWebCorpus();
    }

    /**
     * @return The current suggestions.
     */
    protected Suggestion getCurrentSuggestion() {
        return suggestionsAdapter.getCurrentSuggestions();
    }

    /**
     * @return The names of the corpora that have answered.
     */
    protected Set getAnsweredCorpora() {
        SuggestionResult result = suggestionsAdapter.getSuggestions();
        return result == null ? null : result.getAnsweredCorpora();
    }

    /**
     * @return The position of the suggestion that is receiving focus.
     */
    protected int getSelectedPosition() {
        return suggestionsView.getSelectedPosition();
    }

    
    

    /**
     * Hides the query keyboard.
     */
    protected void hideQueryKeyboard() {
        queryTextView.hideInputMethod();
    }

    /**
     * Displays the query keyboard.
     */
    protected void showQueryKeyboard() {
        queryTextView.showInputMethod();
    }

    /**
     * Updates the editor with displayed completions.
     */
    protected void displayCompletions() {
        InputMethodManager imm = (InputMethodManager)
                launcher.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // Completions are pushed only to a fullscreen IME, which covers the suggestion list.
        if (imm != null && imm.isFullscreenMode()) {
            SuggestionResult suggestions = suggestionsAdapter.getSuggestions();
            if (suggestions != null) {
                Suggestion topSuggestion = suggestions.getTopSuggestion();
                if (topSuggestion != null) {
                    CompletionInfo[] completions = getCompletionInfos(topSuggestion);
                    LauncherLog.debug(TAG, "displayCompletions("
                            + Arrays.toString(completions) + ")");
                    imm.displayCompletions(queryTextView, completions);
                }
            }
        }
    }

    /**
     * Clears the suggestions and dismisses the dialog.
     */
    public void clearSearch() {
            // Clears the displayed suggestions, then cancels queries still pending.
            suggestionsAdapter.setSuggestions(null);
            getSearchApp().getQueryExecutor().cancelPendingTasks();
        dismissDialog();

    }

    public void onShown() {
        scheduleHide();
        if (!isDialogShowing()) {

        }
    }

    /**
     * Called when the search view is detached.
     */
    public void onDetach() {
        // Undoes the observer registration from setLauncher and detaches the adapter from the
        // list.
        getCorpusRegistry().unregisterObserver(mCorpusObserver);
        suggestionsView.setAdapter(null);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    		// Relies on suggestionsHeight, queryHeight and the paddings set by
    		// setTextAndSuggestionListArea. For example, queryHeight 40, topMargin 16 and title 20
    		// give topOffset = 36, listTop = 40+72 = 112, and a list height of suggestionsHeight - 20.
    		int width = getMeasuredWidth();
    		final int count = getChildCount();
    		
    	    int height_search_title = (int) launcher.getResources().getDimension(R.dimen.search_paddingTop);
    		int topMargin = queryPaddingTop;
    		
    		int topOffset = (topMargin + height_search_title);
    		int listTop = (queryHeight + 2*topOffset);
    		int suggestionsListHeight = (suggestionsHeight - height_search_title);
    		
    		for (int i=0; i<count; i++)
    		{
        		View child = getChildAt(i);

    			// 为搜索列表
    			if (child instanceof SuggestionsView) {
    				child.layout(horizontalPadding, listTop, 
    							 width - horizontalPadding, listTop + suggestionsListHeight);
    			}
            	// 带Tag标记的子视图，与搜索列表占同一区域
            	else if (child.getTag() != null) {
        			child.layout(0, listTop, width, listTop + suggestionsListHeight);
        		}
            	// 图标和搜索框
            	else {
        			child.layout(queryPaddingLeft, topMargin, width-queryPaddingLeft, topMargin + queryHeight);
        		}
    		}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // Always returns true, so touches are consumed and do not reach views behind.
        super.onTouchEvent(event);
        
        return true;
    }
    
    public void dismissQueryInput() {
    	// inputActive keeps show and hide from repeating the IME calls.
    	if (inputActive) {
    		queryTextView.hideInputMethod();
    		inputActive = false;
    	}
    }
    
    public void showQueryInput() {
    	
    	if (!inputActive) {
    		queryTextView.requestFocus();
    		inputActive = true;
    		queryTextView.showInputMethod();  
    		
    		// Hotwords are refreshed each time input is activated, when the area is in use.
    		if (hotwordsArea != null && hotwordsArea.getVisibility() != View.GONE)
    			hotWordsView.refresh();  
    	}
    }
    
    
    
    public void setLauncher(Launcher launcher) {
        this.launcher       = launcher;
        // Suggestions view setup.
        // The results list adapter displays all results from all sources in one list.
        SuggestionsFocusListener suggestionsFocusListener    = new SuggestionsFocusListener(this);
        // getSearchApp() resolves through launcher, so the field must be assigned before this
        // call.
        suggestionsAdapter = getSearchApp().createSuggestionsAdapter();        
        suggestionsAdapter.setSuggestionListener(new SuggestionsScrollListener(this));
        suggestionsAdapter.setClickListener(new SuggestionsClickListener(this));
        suggestionsAdapter.setOnFocusChangeListener(suggestionsFocusListener);

        // These lookups assume the child views are already inflated when setLauncher is called.
        queryTextView       = (QueryTextView) findViewById(R.id.search_src_text);
        suggestionsView = (SuggestionsView) findViewById(R.id.suggestions);
        suggestionsView.setOnScrollListener(new SuggestionsScrollListener(this));
        suggestionsView.setOnKeyListener(new SuggestionsKeyListener(this));
        suggestionsView.setOnFocusChangeListener(suggestionsFocusListener);
        suggestionsView.setVisibility(View.INVISIBLE);
        
        hotwordsArea = findViewById(R.id.hotwords_area);
        // Hotword views are looked up only when the area exists and is not GONE. Every later use
        // repeats this check, because otherwise hotWordsView is null. Outside the zh locale the
        // area becomes GONE, which turns hotwords off for this view.
        if (hotwordsArea != null && hotwordsArea.getVisibility() != View.GONE) {
        	hotWordsView = (HotWordsView) findViewById(R.id.hotwords);
        	hotwordButton = findViewById(R.id.btn_hotword);
        	hotwordButton.setOnClickListener(new HotwordsClickListener(this));

            if (Locale.getDefault().getLanguage().equals("zh"))
            	hotwordsArea.setVisibility(View.VISIBLE);
            else
    			hotwordsArea.setVisibility(View.GONE);
        }
        
        clearButton   = (ImageButton) findViewById(R.id.search_clear_text);

        queryTextView.addTextChangedListener(new QueryTextWatcher(this));
        queryTextView.setOnKeyListener(new QueryKeyListener(this));
        queryTextView.setOnFocusChangeListener(new QueryFocusListener(this));
        queryTextView.setSuggestionClickListener(new SuggestionsScrollListener(this));
        // Captured before any background change, so it is the layout's original drawable.
        defaultBackground = queryTextView.getBackground();
        clearButton.setOnClickListener(new ClearClickListener(this));

        // This flag is used to ignore changes to the query text until it's ready.
        // Text changes will be ignored while this flag is set to false.
        queryTextReady = true;
        // Must run after the adapter and views exist, since setCorpus touches both. restoreState
        // runs after it so a saved corpus and query override the intent's.
        setupFromIntent(launcher.getIntent());
        restoreState(launcher.savedSearchState);
        // The observer is registered before the adapter is attached to the list.
        suggestionsAdapter.registerDataSetObserver(new SuggestionsDataObserver(this));
        suggestionsView.setAdapter(suggestionsAdapter);

        // Setup corpora.
        mCorpusObserver = new CorpusObserver(this);
        // Unregistered in onDetach. Every setLauncher should be paired with it.
        getCorpusRegistry().registerObserver(mCorpusObserver);
        
        setTextAndSuggestionListArea();
    }
    
    public void setTextAndSuggestionListArea() {
    	if (launcher != null) {
    		
    		// Config is refreshed first because LauncherConfig.isLargeScreen is read below.
    		LauncherConfig.getInstance(launcher).refresh(launcher);
    		// Reset to the base value before scaling below, so repeated calls do not compound the
    		// scaling.
    		queryPaddingTop = 10;

    		queryHeight = launcher.getResources().getDimensionPixelSize(R.dimen.search_eidt_height);
    		
    		DisplayMetrics dm = new DisplayMetrics();
        	launcher.getWindowManager().getDefaultDisplay().getMetrics(dm);
        	screenHeight = dm.heightPixels;
        	screenWidth = dm.widthPixels;
        	
	    	// Height ratios are designed against a 480-pixel-tall screen. For example, at 800 px
	    	// tall the list gets 292*800/480 = 486 px and the top padding 10*800/480 = 16 px
	    	// (integer division truncates).
	    	suggestionsHeight = (292*screenHeight)/480;
	    	queryPaddingTop   = (queryPaddingTop*screenHeight)/480;
	    	
    		
    		// Large screens indent by 2/7 of the width on each side. For example, a 700-px width
    		// gives 200.
    		if (!LauncherConfig.isLargeScreen)
    			queryPaddingLeft = launcher.getResources().getDimensionPixelSize(R.dimen.search_eidt_padding_left);
    		else
    			queryPaddingLeft = (2*screenWidth)/7;
    		
    		horizontalPadding = launcher.getResources().getDimensionPixelSize(R.dimen.search_eidt_padding_left);
    		// Static, so it holds the width computed by the most recent call on any instance. For
    		// example, 480 - 2*10 = 460.
    		queryWidth        = (screenWidth-(horizontalPadding<<1));
    		
    		
    		// The casts assume both resources are bitmap drawables.
    		final Bitmap icon = ((BitmapDrawable) launcher.getResources().getDrawable(R.drawable.search_icon)).getBitmap();
    		final Bitmap clear = ((BitmapDrawable) launcher.getResources().getDrawable(R.drawable.search_clear_icon)).getBitmap();
    		// The query box is never shorter than 22 px, whatever the dimension resource says.
    		queryHeight = queryHeight>22 ? queryHeight : 22;
    		int radius = launcher.getResources().getDimensionPixelSize(R.dimen.search_suggestion_text_radius);
    		
    		
    		// On large screens the query row is kept at least 334 px wide by re-centring it. For
    		// example, a 600-px width gives 2*600/7 = 171 per side, leaving 258; the padding
    		// becomes (600-334)/2 = 133.
    		if (LauncherConfig.isLargeScreen && (screenWidth-(queryPaddingLeft<<1)) < 334)
    			queryPaddingLeft = (screenWidth - 334)>>1;
    		
    		// ps is the row width between the side paddings. ps_max is the larger of radius/2 and
    		// two thirds of the clear icon's width. pe is what remains for the text field. For
    		// example, ps 460, icons 30 and 24, radius 20 gives ps_max 16 and pe = 460-30-24-16 =
    		// 390.
    		final int ps = screenWidth - (queryPaddingLeft<<1);
    		final int ps_max = radius/2>clear.getWidth()*2/3 ? radius/2 : clear.getWidth()*2/3;
    		final int pe = ps - icon.getWidth() - clear.getWidth() - ps_max;
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pe, queryHeight);

    		queryTextView.setLayoutParams(params);
    		setQueryHint(null);
    		suggestionsView.setBackgroundRadius(radius);
    		if (hotwordsArea != null && hotwordsArea.getVisibility() != View.GONE) {
    			hotwordsArea.setLayoutParams(new LayoutParams(screenWidth, suggestionsHeight));
    			hotWordsView.updateLayout();
    		}
    	}
    }

}

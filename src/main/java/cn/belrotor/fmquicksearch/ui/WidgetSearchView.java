package cn.belrotor.fmquicksearch.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.belrotor.fmquicksearch.SuggestionStats;
import cn.belrotor.fmquicksearch.Suggestion;
import cn.belrotor.fmquicksearch.SuggestionIntentFactory;
import cn.belrotor.fmquicksearch.SuggestionResult;
import cn.belrotor.fmquicksearch.SuggestionsProvider;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.HotWordsView;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.WebSearchConfig;
import cn.belrotor.launcher2.util.LauncherLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import mobi.ralvoto.launcher6pro.R;

/**
 * Search bar used by the launcher: a query text box with a list of
 * suggestions and an optional hot words area.
 */
public class WidgetSearchView extends RelativeLayout {
    /**
     * Set only by setLauncher. Most methods dereference it, so setLauncher must run first.
     */
    private Launcher launcher;
    private View hotWordButton;
    private View hotWordsArea;
    HotWordsView hotWordsView;
    protected Drawable emptyBackground;
    protected Drawable textFieldBackground;
    boolean queryTextReady;
    protected boolean queryEnabled = true;
    private Bundle appData;
    boolean pendingCollapse = false;
    private boolean pendingSourceReport;
    private ImageButton clearButton;

    /**
     * View displaying the suggestions.
     */
    private SuggestionsView suggestionsView;
    QueryTextView queryText;
    private SuggestionsAdapter suggestionsAdapter;
    private int layoutHeight;
    /**
     * Pixel values used by onLayout. queryHeight is also halved for the query text size in
     * updateHint.
     */
    private int paddingLeft = 10;
    private int paddingTop = 10;
    private int queryHeight = 30;
    private int sideMargin = 10;

    private CorpusObserver corpusObserver;
    private cn.belrotor.fmquicksearch.Corpus corpus;
    private cn.belrotor.fmquicksearch.SearchDialog corpusSelectDialog;
    /**
     * Created on the constructing thread; the runnables posted to it run there.
     */
    private final Handler handler = new Handler();
    private cn.belrotor.fmquicksearch.SessionTracker sessionTracker;

    /**
     * A runnable that shows the suggestions. Posting this runnable to the
     *            handler delays the appearance of suggestion list.
     */
    private final Runnable delayedSuggestionsRunnable = new DelayedSuggestionsRunnable(this);

    private final Runnable clearSuggestionsRunnable = new ClearSuggestionsRunnable(this);

    public WidgetSearchView(Context context) {
        super(context);
    }

    public WidgetSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns a corpus name from an intent data URI.
     */
    private String getCorpusFromUri(Uri uri) {
        if (uri != null && "qsb.corpus".equals(uri.getScheme())) {
            return uri.getAuthority();
        } else {
            return null;
        }
    }

    /**
     * Opens the configured search URL for the given query, or shows a prompt
     * when there is no network connection.
     * 
     * @param context A context for starting the intent.
     * @param query The query to search for.
     */
    public static void launchWebSearch(Context context, String query) throws UnsupportedEncodingException {
        // Does nothing for a null context or a null or empty query.
        if (context == null || query == null || query.length() == 0) {
            return;
        }
        // The query is percent-encoded as UTF-8 and appended; "a b" becomes "a+b".
        String queryUrl =
            WebSearchConfig.getSearchUrl(context)+ URLEncoder.encode(query,"UTF-8");         
        // Without a network no intent is started; only the prompt is shown.
        if(!cn.belrotor.launcher2.util.NetworkUtil.isNetworkAvailable(context)){
            new IosLikeDialogBuilder(context)
            .setTitle(R.string.backup_tips_prompt)
            .setMessage(R.string.no_network_connect)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, new NoNetworkOkListener())
            .show();
        }else{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(queryUrl));
            context.startActivity(intent);        
        }
    }

    //
    // Queries
    //

    /**
     * Sets the query in the query text box and moves the cursor to the end of the query.
     */
    private void setQueryText(final String query, boolean selectText) {
        // queryTextReady is false while the text is replaced and true afterwards. setLauncher
        // also sets it true before the first call.
        queryTextReady = false;
        queryText.setText(query);
        queryText.setTextSelection(selectText);
        queryTextReady = true;
    }

    /**
     * For non-system keys, forwards them to the query box.
     * 
     * @return Whether the key event was consumed.
     */
    private boolean forwardKeyToQueryBox(int keyCode, KeyEvent event) {
        // If this is a system key, do not move the cursor
        // We also do not want to interfere with navigation keys
        // (they are used to navigate suggestions if focus is there)
        if (event.isSystem() || isNavigationKey(keyCode)) {
            return false;
        }
        // Ensure the query box is focussed, then dispatch the key event
        LauncherLog.debug("QSB.SearchView", "Forwarding key to query box: " + event);
        // If the query box cannot take focus, the key is reported as not consumed.
        if (queryText.requestFocus()) {
            return queryText.dispatchKeyEvent(event);
        } else {
            return false;
        }
    }
    
    /**
     * Completion ids and positions are cursor positions, not list indexes, so they still point at
     * the right row after filtering. With row 1 filtered out, the positions are 0 and 2.
     */
    private CompletionInfo[] toCompletionInfos(Suggestion suggestions) {
        int count = suggestions.getCount();
        ArrayList completionList = new ArrayList(count);
        boolean webCorpus = isWebCorpus();
        for (int i = 0; i < count; i++) {
            // Moves the caller's cursor; its position is not restored afterwards.
            suggestions.moveTo(i);
            if (webCorpus && !suggestions.isWebSearchSuggestion()) {
                // Just show suggested queries for the web corpus
                continue;
            }
            CharSequence title = suggestions.getSuggestionText1();
            CompletionInfo completion = new CompletionInfo(i, i, title);
            completionList.add(completion);
        }
        return (CompletionInfo[]) completionList.toArray(new CompletionInfo[completionList.size()]);
    }

    private void setupFromIntent(Intent intent) {
        LauncherLog.debug("QSB.SearchView", "setupFromIntent(" + intent.toUri(0) + ")");
        String corpus = getCorpusFromUri(intent.getData());
        String query = intent.getStringExtra(SearchManager.QUERY);
        Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        boolean selectInitialQuery = intent.getBooleanExtra(
                SearchManager.EXTRA_SELECT_QUERY, false);
        // The corpus is set before the query text, and appData is stored last.
        setCorpus(corpus);
        setQueryText(query, selectInitialQuery);
        this.appData = appData;
        // Show the corpus selection dialog when the intent asks for it.
        if (isSelectCorpusAction()) {
            showCorpusDialog();
        }
    }

    private void updateHint(String s) {
        // Uses the default hint when none is given.
        LauncherConfig.getInstance(launcher);
        // Unit 0 is pixels, so a queryHeight of 30 gives 15px text.
        queryText.setTextSize(0, queryHeight / 2.0F);
        if (s == null) {            
            queryText.setHint(LauncherConfig.searchHint);
        } else {
            queryText.setHint(s);
        }
    }

    private cn.belrotor.fmquicksearch.Corpus findCorpus(String name) {
        cn.belrotor.fmquicksearch.Corpus corpus = null;
        // A null name returns null silently; an unknown name also returns null, but logs a
        // warning.
        if (name != null) {
            corpus = getCorpora().getCorpus(name);
            if (corpus == null) {
                LauncherLog.warn("QSB.SearchView", "Unknown corpus " + name);
            }
        }
        return corpus;
    }

    //
    // Corpus selection
    //

    private void setCorpus(String name) {
        LauncherLog.debug("QSB.SearchView", "setCorpus(" + name + ")");
        this.corpus = findCorpus(name);

        suggestionsAdapter.setCorpus(corpus);
        // Refresh background and hints, since they depend on the corpus
        refreshQueryBackground(getQueryText().length() == 0);
    }

    private void updateQueryBackground(boolean emptyQuery) {
        if (emptyQuery) {
            if (isWebCorpus()) {
                queryText.setBackgroundDrawable(textFieldBackground);
                updateHint(null);
            } else {
                // Loaded on first use and then cached.
                if (emptyBackground == null) {
                    emptyBackground = getResources().getDrawable(
                            R.drawable.textfield_search_empty );
                }
                queryText.setBackgroundDrawable(emptyBackground);
                // This branch reads corpus, so it is only reached when the selected or web corpus
                // is not a web corpus.
                updateHint((String) corpus.getHint());                
            }
        } else {
            queryText.setBackgroundResource(R.drawable.textfield_search);
        }
        // Padding is reset after the background, because setting a background drawable can apply
        // the drawable's own padding.
        queryText.setPadding(0, 0, 0, 0);
    }

    /**
     * @param keyCode The keycode of the key.
     * @return true if it is a navigation key.
     */
    private boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Convenience method to get the enclosing activity, or null if not available.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    //
    // Intent support
    //

    private boolean isSelectCorpusAction() {
        String action = launcher.getIntent().getAction();
        return "cn.belrotor.fmquicksearch.action.QSB_AND_SELECT_CORPUS".equals(action);
    }

    final void replaceSelectCorpusAction() {
        Intent intent = launcher.getIntent();
        String action = intent.getAction();
        if ("cn.belrotor.fmquicksearch.action.QSB_AND_SELECT_CORPUS".equals(action)) {
            // The copy keeps the extras and data and changes only the action. Afterwards
            // isSelectCorpusAction returns false, so the dialog is not reopened from this intent.
            Intent newIntent = new Intent(intent);
            newIntent.setAction(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
            launcher.setIntent(newIntent);
        }
    }

    final String getCorpusName() {
        return corpus == null ? null : corpus.getName();
    }
    //
    // Component access
    //

    private cn.belrotor.fmquicksearch.SearchSettings getSettings() {
        return getSearchApp().getSettings();
    }

    private SuggestionStats getSuggestionStats() {
        return getSearchApp().getSuggestionStats();
    }

    private SuggestionsProvider getSuggestionProvider() {
        return getSearchApp().getSuggestionsProvider();
    }

    private cn.belrotor.fmquicksearch.SuggestionLogger getSearchLogger() {
        return getSearchApp().getSuggestionLogger();
    }

    //
    // Suggestions
    //

    final String getQueryText() {
        Editable editable = queryText.getText();
        // An absent Editable reads as "".
        return editable == null ? "" : editable.toString();
    }

    /**
     * Gets the suggestion limit that we should ask for.
     */
    private int getSuggestionLimit() {
        cn.belrotor.fmquicksearch.SearchSettings settings = getSettings();
        return corpus == null ? settings.getMaxResultsForAllCorpora() : settings.getMaxResultsForSingleCorpus();
    }

    /**
     * Schedules the display of the suggestion list.
     */
    final void scheduleSuggestions() {
        // Removing first and then reposting debounces: rapid calls show the list once, one delay
        // after the last call.
        handler.removeCallbacks(delayedSuggestionsRunnable);
        long delayTime = getSettings().getSuggestionDelayMillis();
        handler.postDelayed(delayedSuggestionsRunnable, delayTime);
    }

    public cn.belrotor.fmquicksearch.SearchApp getSearchApp() {
        return cn.belrotor.fmquicksearch.SearchApp.get(launcher);
    }

    /**
     * A null intent is ignored. A RuntimeException from starting it, such as
     * ActivityNotFoundException, is logged and not rethrown.
     */
    protected void startIntent(Intent intent) {
        if (intent != null) {
            try {
                launcher.startSearchIntent(intent);
            } catch (RuntimeException ex) {
                LauncherLog.error("QSB.SearchView", "Failed to start " + intent.toUri(0), ex);
            }
        }
    }

    protected void onSuggestionsVisibilityChanged(boolean shown) {
    }

    /**
     * Restores the corpus and the query from the given state.
     */
    protected void restoreState(Bundle state) {
        // A null state is a no-op. The corpus is restored before the query, as in
        // setupFromIntent.
        if (state != null) {
            String corpusName = state.getString(INSTANCE_KEY_CORPUS);
            String query = state.getString(INSTANCE_KEY_QUERY);
            setCorpus(corpusName);
            setQueryText(query, false);
        }
    }

    private static final String INSTANCE_KEY_CORPUS = "corpus";
    private static final String INSTANCE_KEY_QUERY = "query";
    
    protected void updateSuggestions(String query) {        
        query = lib.core.text.util.query.QueryNormalizer.normalize(query);
        LauncherLog.debug("QSB.SearchView", "getSuggestions(\"" + query + "\"," + corpus + "," + getSuggestionLimit() + ")");
        SuggestionResult suggestions = null;
        // A query that normalizes to "" fetches nothing, so the list is hidden and the default
        // hint comes back.
        if (!query.equals("")) {
            // Try to fetch suggestions
            if (hotWordsArea != null && hotWordsArea.getVisibility() != View.GONE) {
                // INVISIBLE rather than GONE: the visibility checks here skip a GONE area, so GONE
                // would stop it from being shown again.
                hotWordsArea.setVisibility(View.INVISIBLE);                
            }
            suggestions = getSuggestionProvider().getSuggestions(
                    query, corpus, getSuggestionLimit());
            if (pendingSourceReport) {
                // One-shot: cleared before logging, so startup is reported at most once.
                pendingSourceReport = false;
                String source = launcher.getIntent().getStringExtra("source");
                int sessionId = sessionTracker.getSessionId();
                getSearchLogger().logStart(sessionId, source, corpus,
                        suggestions.getCorpora());
                getSearchApp().onSearchStarted();
            }           
        }else {
            if (hotWordsArea != null && hotWordsArea.getVisibility() != View.GONE) {
                if(Locale.getDefault().getLanguage().equals("zh")){
                    hotWordsArea.setVisibility(View.VISIBLE);
                } else {   
                    hotWordsArea.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The adapter gets the query before the suggestions that belong to it.
        suggestionsAdapter.setQuery(query);
        // The bar reaches down over the home screen only while it shows suggestions.
        getLayoutParams().height = suggestions == null ? getResources()
                .getDimensionPixelSize(R.dimen.home_search_bar_height) : LayoutParams.MATCH_PARENT;
        requestLayout();
        if (suggestions==null) {
            suggestionsView.setVisibility(View.INVISIBLE);
            clearButton.setImageDrawable(getResources().getDrawable(R.drawable.search_clear_default_icon));
            updateHint(null);
        }else {
            suggestionsView.setVisibility(View.VISIBLE);
            if(cn.belrotor.launcher2.VersionUtil.getSdkVersion()>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                suggestionsView.setBackgroundColor(0xFFE4E5E6);
            }else{
                suggestionsView.setBackgroundDrawable(getResources().getDrawable(R.drawable.suggestions_view_bg_shape));
            }
            clearButton.setImageDrawable(getResources().getDrawable(R.drawable.search_clear_icon));
        }
        suggestionsAdapter.setSuggestions(suggestions);
    }

    protected void refreshQueryBackground(boolean emptyQuery) {
        updateQueryBackground(emptyQuery);
    }

    /**
     * Starts a web search for the text in the query box.
     * 
     * @return Whether the key event was consumed.
     */
    protected boolean submitQuery(int keyCode) {
        // keyCode is not used. An empty query is left unconsumed so the key can go elsewhere.
        if (queryText.getText().toString().length() > 0) {
            try {
                launchWebSearch(launcher, queryText.getText().toString());
                collapseIfPending();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Returns true even when encoding fails.
            return true;
        }
        return false;
    }

    /**
     * Launches the suggestion at the given position when an enter, search or
     * center key is pressed.
     * 
     * @return Whether the key event was consumed.
     */
    protected boolean handleEnterKey(int position, int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return launchSuggestion(position);
        }
        return false;
    }

    /**
     * Gets the suggestion at the given position. 
     * 
     * @return The suggestion, or null if the position is invalid.
     */
    protected Suggestion getSuggestionAt(int position) {
        // Returns the adapter's shared cursor moved to position. An out-of-range position logs a
        // warning and returns null.
        Suggestion suggestion = getCurrentSuggestion();
        if (suggestion != null) {
            int count = suggestion.getCount();
            if (position >= 0 && position < count) {
                suggestion.moveTo(position);
            } else {
                LauncherLog.warn("QSB.SearchView", "Invalid suggestion position " + position + ", count = "
                        + count);
                suggestion = null;
            }
        }
        return suggestion;
    }

    public cn.belrotor.fmquicksearch.CorpusRegistry getCorpora() {
        return getSearchApp().getCorpusRegistry();
    }
    /**
     * Shows the menu dialog for selecting a corpus.
     */
    protected void showCorpusDialog() {
        // Created once and reused, so the listeners are attached only once.
        if (corpusSelectDialog == null) {
            corpusSelectDialog = createCorpusDialog();
            corpusSelectDialog.setOwnerActivity(launcher);
            corpusSelectDialog.setOnDismissListener(new CorpusDialogDismissListener(this));
            corpusSelectDialog.setOnCorpusSelectedListener(new CorpusSelectionListener(this));
        }
        corpusSelectDialog.show(corpus);
    }
    /**
     * Invoked before the query field gains or looses focus.
     */
    protected void onQueryFocusChanged(boolean hasFocus) {
    }

    /**
     * Launches the suggestion at the given position.
     * 
     * @return {@code true} if a suggestion was launched, {@code false} otherwise.
     */
    protected boolean launchSuggestion(int position) {
        Suggestion suggestion = getSuggestionAt(position);
        if (suggestion != null) {
            LauncherLog.debug("QSB.SearchView", "Launching suggestion " + position);
            getSearchLogger().logClick(position, suggestion, getAnsweredCorpora(), 0);
            getSuggestionStats().reportClick(suggestion, position);
            // The shared cursor is moved back to position before the intent is built. The calls
            // above were given the same cursor.
            suggestion.moveTo(position);
            Intent intent = SuggestionIntentFactory.createIntent(launcher, suggestion, appData);
            startIntent(intent);
            return true;
        } else {
            return false;
        }
    }

    //
    // Events
    //

    /**
     * Creates the corpus selection dialog.
     */
    protected cn.belrotor.fmquicksearch.SearchDialog createCorpusDialog() {
        return new cn.belrotor.fmquicksearch.SearchDialog(launcher);
    }

    protected boolean onSuggestionLongClicked(int position) {
        LauncherLog.debug("QSB.SearchView", "Long clicked on suggestion " + position);
        return false;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Handled before the IME, so one Back press both hides the keyboard and reaches the
        // activity. Only a first-press DOWN is tracked. An UP acts only if it was tracked and not
        // canceled, and only when the context is an Activity.
        Activity activity = getActivity();
        if (activity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState dispatcherState = getKeyDispatcherState();
            if (dispatcherState != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    dispatcherState.startTracking(event, this);
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()
                        && dispatcherState.isTracking(event)) {
                    collapseQuery();
                    activity.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Returns the selected corpus whenever there is one, even if it is not a web corpus. Otherwise
     * returns the web corpus, or null.
     */
    protected cn.belrotor.fmquicksearch.Corpus getActiveCorpus() {
        if (corpus != null) {
            return corpus;
        }
        cn.belrotor.fmquicksearch.Corpus webCorpus = getCorpora().getWebCorpus();
        if (webCorpus == null) {
            LauncherLog.info("QSB.SearchView", "No web corpus");
        }
        return webCorpus;
    }
    /**
     * Called when the user wants to refine the query with a suggestion's query.
     */
    protected void refineQuery(int position) {
        LauncherLog.debug("QSB.SearchView", "query refine clicked, pos " + position);
        Suggestion suggestion = getSuggestionAt(position);
        if (suggestion != null) {
            String query = suggestion.getSuggestionQuery();
            if (!TextUtils.isEmpty(query)) {
                getSearchLogger().logClick(position, suggestion, getAnsweredCorpora(), 1);
                // The trailing space leaves the cursor after the refined query, ready for the next
                // word.
                query += " ";
                setQueryText(query, false);
                updateSuggestions(query);
                queryText.requestFocus();
            }
        }
    }


    protected boolean isWebCorpus() {
        cn.belrotor.fmquicksearch.Corpus activeCorpus = getActiveCorpus();
        return activeCorpus != null && activeCorpus.isWebCorpus();
    }

    protected Suggestion getCurrentSuggestion() {
        return suggestionsAdapter.getCurrentSuggestions();
    }

    protected Set getAnsweredCorpora() {
        SuggestionResult result = suggestionsAdapter.getSuggestions();
        // Null when no suggestions are set.
        return result == null ? null : result.getAnsweredCorpora();
    }

    protected int getSelectedSuggestionPosition() {
        return suggestionsView.getSelectedPosition();
    }

    protected void collapseQuery() {
        queryText.hideInputMethod();
    }
    
    protected void expandQuery() {
        queryText.showInputMethod();
    }

    protected void showCompletions() {
        InputMethodManager imm = (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Completions go to the IME only in fullscreen mode, where the IME covers the suggestion
        // list.
        if (imm != null && imm.isFullscreenMode()) {
            // Send the query completions to the IME.
            SuggestionResult suggestions = suggestionsAdapter.getSuggestions();
            if (suggestions != null) {
                Suggestion topSuggestion = suggestions.getTopSuggestion();
                if (topSuggestion != null) {
                    CompletionInfo[] completions = toCompletionInfos(topSuggestion);
                    LauncherLog.debug("QSB.SearchView", "displayCompletions(" + Arrays.toString(completions) + ")");
                    imm.displayCompletions(queryText, completions);
                }
            }
        }
    }
    
    public void collapseIfPending() {
        // One-shot: the flag is cleared after the keyboard is hidden.
        if (pendingCollapse) {
            queryText.hideInputMethod();
            pendingCollapse = false;
        }
    }
 
    /** The bar keeps no state; its views share their ids with the panel's and take none of its. */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onLayout gives the list what is left of the bar below the query row.
        layoutHeight = h - (paddingTop << 1) - queryHeight
                - (int) getResources().getDimension(R.dimen.search_paddingTop);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = layoutHeight;
        int count = getChildCount();
        // Lays out three kinds of child. The SuggestionsView is inset by sideMargin, and tagged
        // children span the full width; both sit below the query row. Every other child is the
        // query row itself. With paddingTop 10, queryHeight 30 and an offset of 5, the lower area
        // starts at (15<<1)+30 = 60.
        int heightOffset = (int) (launcher.getResources().getDimension(
                R.dimen.search_paddingTop));
        int topOffset = (paddingTop + heightOffset);

        measuredHeight = measuredHeight - heightOffset;
        for (int i = 0; i < count; i++) {
            View childv = getChildAt(i);
            if (childv instanceof SuggestionsView) {
                childv.layout(sideMargin, (topOffset << 1) + queryHeight,
                        measuredWidth - sideMargin, (topOffset << 1) + queryHeight
                                + measuredHeight);
            } else if (childv.getTag() != null) {
                childv.layout(0, (topOffset << 1) + queryHeight, measuredWidth,
                        (topOffset << 1) + queryHeight + measuredHeight);
            } else {
                childv.layout(paddingLeft , paddingTop, measuredWidth -  paddingLeft,
                        paddingTop + queryHeight);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumes touches, so they never reach views behind the search bar.
        super.onTouchEvent(event);
        return true;
    }

    /** Undoes the observer registration from setLauncher. */
    public void onDetach() {
        getCorpora().unregisterObserver(corpusObserver);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        // Must run after inflation, since the views are found by id. Listeners are wired before
        // setupFromIntent fills in the query. The adapter is attached to the list last.
        final SuggestionsFocusListener focusListener = new SuggestionsFocusListener(this);

        suggestionsAdapter = getSearchApp().createSuggestionsAdapter();
        suggestionsAdapter.setSuggestionListener(new SuggestionClickListener(this));
        suggestionsAdapter.setClickListener(new SuggestionClickListener(this));        
        suggestionsAdapter.setOnFocusChangeListener(focusListener);

        queryText = (QueryTextView) findViewById(R.id.search_src_text);
        
        suggestionsView = (SuggestionsView) findViewById(R.id.suggestions);
        suggestionsView.setOnScrollListener(new SuggestionsScrollListener(this));
        suggestionsView.setOnKeyListener(new SuggestionsKeyListener(this));
        suggestionsView.setOnFocusChangeListener(focusListener);
        suggestionsView.setVisibility(View.INVISIBLE);
        
        hotWordsArea = findViewById(R.id.hotwords_area);
        // Hot words are set up only when the area exists and is not GONE. Outside a "zh" locale it
        // becomes GONE, after which updateSuggestions leaves it alone.
        if(hotWordsArea != null && hotWordsArea.getVisibility() != View.GONE){        
            hotWordsView = (HotWordsView) findViewById(R.id.hotwords);
            hotWordButton = findViewById(R.id.btn_hotword);
            hotWordButton.setOnClickListener(new HotWordButtonClickListener(this));
            if(Locale.getDefault().getLanguage().equals("zh")){
                hotWordsArea.setVisibility(View.VISIBLE);
            }else{
                hotWordsArea.setVisibility(View.GONE);
            }
        }

        clearButton = (ImageButton) findViewById(R.id.search_clear_text);
        queryText.addTextChangedListener(new QueryTextWatcher(this));
        queryText.setOnKeyListener(new QueryKeyListener(this));
        queryText.setOnFocusChangeListener(new QueryFocusListener(this));
        queryText.setSuggestionClickListener(new SuggestionClickListener(this));
        textFieldBackground = queryText.getBackground();
        clearButton.setOnClickListener(new ClearButtonClickListener(this));

        queryTextReady = true;

        setupFromIntent(this.launcher.getIntent());
        
        // A null pending intent is ignored by startIntent.
        startIntent(this.launcher.pendingSearchIntent);        
        suggestionsAdapter.registerDataSetObserver(new SuggestionsObserver(this));
        suggestionsView.setAdapter(suggestionsAdapter);
        corpusObserver = new CorpusObserver(this);
        getCorpora().registerObserver(corpusObserver);
    }

}

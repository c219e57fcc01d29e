/*
 * Shows product search results in a grid and handles searching from an action-bar text field.
 * Typed text goes to SearchResultsPresenter, which sends suggestions back through
 * displaySuggestions into a floating, non-focusable dialog. Submitted queries come back through
 * showInitialResults, showAdditionalResults or showNoResults, and these callbacks switch which
 * layout is visible. Scrolling near the end asks the presenter for the next page while
 * mAdditionalResultsAvailable is true. The suggestions dialog is built in onCreate before
 * onCreateOptionsMenu configures its window, and the results adapter is only created when the
 * first results arrive.
 */
package app.tordavia.shared.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.adapters.BrowseListAdapter;
import app.tordavia.shared.adapters.SuggestionsAdapter;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.listeners.OfflineOnTouchListener;
import app.tordavia.shared.models.CDChromecastMediaHelper;
import app.tordavia.shared.presenters.SearchResultsPresenter;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.util.Enumerations;

public class SearchResultsActivity extends BaseActivity implements SearchResultsPresenter.ISearchResultsView, SearchResultsPresenter.ISuggestionsCallback {

    public static final String LOG_TAG = SearchResultsActivity.class.getSimpleName();

    public SearchResultsPresenter mPresenter;
    private TextView mSearchTextView;
    private GridView mResultsListView;
    private BrowseListAdapter mAdapter;
    /**
     * Last submitted query; it is restored from the saved state under "searchString" and formatted
     * into the header text.
     */
    public String mSearchString;
    private TextView mSearchHeaderText;
    private FrameLayout mDefaultLayout;
    private TextView mDefaultLayoutTextView;
    private MenuItem mMenuItem;
    private View mProgressBarAtBottom;
    /**
     * Mirrors the presenter's hasAdditionalRecords flag; it gates paging in the scroll listener
     * and stops showNoResults from replacing results that are already shown.
     */
    private boolean mAdditionalResultsAvailable;
    private EditText mActionViewEditText;
    private ImageButton mActionViewClearButton;
    private ListView mSuggestionsListView;
    private SuggestionsAdapter mSuggestionsAdapter;
    /**
     * Set true while the field holds more than one trimmed character and false on submit, so
     * suggestions that arrive after a search are dropped by displaySuggestions.
     */
    protected boolean mShowSuggestions;
    private Dialog mSuggestionsDialog;
    private LinearLayout mOfflineLayout;
    private View mMainContent;
    private OfflineOnTouchListener mRetryListener;
    private VideoCastManager mCastManager;
    private MiniController mMini;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCastManager stays null when casting is off, which is why the mini controller calls at
        // the end of onCreate and in onDestroy check it first.
        if (CDChromecastMediaHelper.isChromecastEnabled()) {
            mCastManager = CDChromecastMediaHelper.getVideoCastManager(this);
        }
        setContentView(R.layout.search_results_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBarSearchResults);
        mMainContent = findViewById(R.id.mainContent);
        mSearchTextView = (TextView) findViewById(R.id.search_query_text);
        mResultsListView = (GridView) findViewById(R.id.results_listview);
        mSearchHeaderText = (TextView) findViewById(R.id.search_header_text);
        mDefaultLayout = (FrameLayout) findViewById(R.id.default_layout);
        mDefaultLayoutTextView = (TextView) findViewById(R.id.default_textview);
        mProgressBarAtBottom = (RelativeLayout) findViewById(R.id.progressBarAtBottom);
        mOfflineLayout = (LinearLayout) findViewById(R.id.offline_layout);

        // After a restart, the header text is rebuilt from the restored query so it shows before
        // any new results arrive.
        if (savedInstanceState != null) {
            mSearchString = savedInstanceState.getString("searchString");
            mSearchTextView.setText(String.format(getString(R.string.search_result_formattable), mSearchString));
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPresenter = new SearchResultsPresenter(this);
        mPresenter.onCreate(savedInstanceState);

        // mAdapter is still null here unless showInitialResults already ran during the presenter's
        // onCreate; otherwise the grid gets its adapter later in showInitialResults.
        mResultsListView.setAdapter(mAdapter);

        mAdditionalResultsAvailable = false;
        // The dialog must exist before its list view is looked up on the next line and before
        // onCreateOptionsMenu changes its window.
        initializeSuggestionsDialog();
        mSuggestionsListView = (ListView) mSuggestionsDialog.findViewById(R.id.search_suggestion_listview);
        // The suggestions dialog is only focusable while the list is being touched
        mSuggestionsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing FLAG_NOT_FOCUSABLE on touch-down lets the list take the tap, and adding
                // it back on touch-up returns key input to the action-bar field; returning false
                // leaves normal click handling intact.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Window dialogWindow = mSuggestionsDialog.getWindow();
                    dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Window dialogWindow = mSuggestionsDialog.getWindow();
                    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                return false;
            }
        });
        // No suggestion row stays checked after it is tapped.
        mSuggestionsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mMini = (MiniController) findViewById(R.id.miniController1);
        if (mCastManager != null) {
            mCastManager.addMiniController(mMini);
        }
    }

    /**
     * Compares the application's device type with the tablet enum value; showInitialResults uses
     * it to choose the grid cell layout.
     */
    public static boolean isTablet() {
        int devType = CDApplication.getCDApplication().getInstance().getDeviceType();
        return devType == Enumerations.DeviceType.ANDROID_TABLET.getValue();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The keyboard is hidden before navigating up so it is not left open over the parent
            // screen.
            hideKeyboard();
            NavUtils.navigateUpFromSameTask(this);
        } else if (itemId == R.id.search_menu_item) {
            // Tapping the item toggles the search field; on expand, focus moves to the edit text
            // so typing goes there at once.
            if (item.isActionViewExpanded()) {
                item.collapseActionView();
            } else {
                item.expandActionView();
                mActionViewEditText.requestFocus();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstance) {
        super.onSaveInstanceState(saveInstance);
        mPresenter.onSaveInstanceState(saveInstance);
    }

    @Override
    protected View getMainContent() {
        return mMainContent;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
        // Connectivity is checked after the presenter resumes, so the offline layout takes over
        // even if earlier results are visible.
        if (!DataConnectionManager.hasDataConnection(getApplicationContext())) {
            showNoConnection();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSuggestionsDialog != null && mSuggestionsDialog.isShowing()) {
            mSuggestionsDialog.dismiss();
        }
        if (mCastManager != null) {
            mCastManager.removeMiniController(mMini);
        }
        mPresenter.onDestroy();
    }

    @Override
    public void showNoConnection() {
        mSearchHeaderText.setVisibility(View.GONE);
        mSearchTextView.setVisibility(View.GONE);
        mResultsListView.setVisibility(View.GONE);
        mDefaultLayout.setVisibility(View.GONE);
        mOfflineLayout.setVisibility(View.VISIBLE);

        // On reconnection the presenter is restarted with no saved state, as for a fresh launch.
        ReconnectionDelegate reconnectionDelegate = new ReconnectionDelegate() {

            @Override
            public void onReconnection(boolean connected) {
                if (connected) {
                    mPresenter.onCreate(null);
                }
            }
        };
        // Each offline display builds a new listener and replaces the previous one in
        // mRetryListener.
        mRetryListener = new OfflineOnTouchListener(reconnectionDelegate, mOfflineLayout);
    }

    @Override
    public void showNoResults() {
        // When more pages are expected, an empty result does not hide results already on screen.
        if (!mAdditionalResultsAvailable) {
            mSearchHeaderText.setVisibility(View.GONE);
            mSearchTextView.setVisibility(View.GONE);
            mResultsListView.setVisibility(View.GONE);
            mOfflineLayout.setVisibility(View.GONE);
            mDefaultLayoutTextView.setText(R.string.no_results_found);
            mDefaultLayout.setVisibility(View.VISIBLE);
        }
    }

    public void launchProductDetails(ProductThumbnail item) {
        // Id wins over ExternalId: an item with a null Id and a set ExternalId opens by
        // ExternalId, and an item with neither only logs a warning.
        if (item != null && item.Id != null) {
            CDApplication.showProductDetailsActivity(this, item.Id, getTrackingScreen());
        } else if (item != null && item.ExternalId != null) {
            CDApplication.showProductDetailsActivity(this, item.ExternalId, getTrackingScreen());
        } else {
            CDLog.getLogger().log(Level.WARNING, "Trying to access the product details of an object with no product Id or external id.");
        }
    }

    @Override
    public void showProgressBarAtBottom() {
        mProgressBarAtBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBarAtBottom() {
        mProgressBarAtBottom.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_actionview, menu);
        // The edit text and clear button come from this item's action view, not from the
        // search_menu_item toggled in onOptionsItemSelected.
        mMenuItem = menu.findItem(R.id.browsing_search);
        final View searchActionView = mMenuItem.getActionView();
        mActionViewEditText = (EditText) searchActionView.findViewById(R.id.facetedbrowse_actionview_edittext);
        // Keyboard-side suggestions are turned off so only the app's suggestion dialog offers
        // completions.
        mActionViewEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        mActionViewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key; the listener returns true for every
                // action, so it consumes all editor actions.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    String trimmedString = v.getText().toString().trim();
                    // Queries need at least two characters after trimming: "a " trims to "a" and
                    // shows the toast, while " ab" searches for "ab".
                    if (trimmedString.length() > 1) {
                        // The flags are reset before the search starts, so paging stops until the
                        // new first page reports more records and late suggestions are ignored;
                        // clearing the scheduler afterwards drops pending suggestion requests.
                        mAdditionalResultsAvailable = false;
                        mShowSuggestions = false;
                        mSearchString = trimmedString;
                        TrackingUtil.trackSearchEvent(SearchResultsActivity.this, mSearchString);
                        mPresenter.searchProducts(mSearchString);
                        clearSuggestionBox();
                        hideKeyboard();
                        mPresenter.clearSuggestionsScheduler();
                    } else {
                        SearchResultsActivity.this.showQueryTooShortToast();
                    }
                }
                return true;
            }
        });

        mActionViewClearButton = (ImageButton) searchActionView.findViewById(R.id.search_clear_button);
        mActionViewClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the text also fires onTextChanged, which hides this button and clears
                // the suggestion box as well.
                mActionViewEditText.setText("");
                clearSuggestionBox();

            }
        });
        // The button stays hidden until the trimmed text is longer than one character.
        mActionViewClearButton.setVisibility(View.INVISIBLE);

        mActionViewEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String trimmedString = s.toString().trim();
                if (trimmedString.length() > 1) {
                    mShowSuggestions = true;
                    mActionViewClearButton.setVisibility(View.VISIBLE);
                    // Each change of two or more trimmed characters is handed to the presenter's
                    // scheduler; its results come back through displaySuggestions.
                    mPresenter.addSchedule(trimmedString);
                } else {
                    mActionViewClearButton.setVisibility(View.GONE);
                    clearSuggestionBox();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The dialog window is anchored top-right just below the action bar, with no dim behind
        // it. It is made non-focusable so the keyboard keeps typing into the action-bar field, and
        // its soft-input mode is left unchanged.
        Window dialogWindow = mSuggestionsDialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        wlp.gravity = Gravity.RIGHT | Gravity.TOP;
        wlp.y = getSupportActionBar().getHeight();
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setAttributes(wlp);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Focus and the keyboard are given to the field as soon as the menu is built, so the user
        // can type straight away.
        mActionViewEditText.requestFocus();
        showKeyboard();

        return super.onCreateOptionsMenu(menu);
    }

    protected void clearSearchBox() {
        mActionViewEditText.setText("");
    }

    private void initializeSuggestionsDialog() {
        mSuggestionsDialog = new Dialog(this);
        mSuggestionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSuggestionsDialog.setContentView(R.layout.dialog_suggestions);
        mSuggestionsDialog.setCanceledOnTouchOutside(true);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mActionViewEditText.getWindowToken(), 0);
    }

    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mActionViewEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void showQueryTooShortToast() {
        Toast toast = Toast.makeText(this, R.string.search_error_searchquerylength_tooshort, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void showInitialResults(List<ProductThumbnail> products, boolean hasAdditionalRecords) {
        mDefaultLayout.setVisibility(View.GONE);
        mOfflineLayout.setVisibility(View.GONE);
        mSearchHeaderText.setVisibility(View.VISIBLE);
        mSearchTextView.setVisibility(View.VISIBLE);
        mResultsListView.setVisibility(View.VISIBLE);
        // The first results create the adapter and attach the click and scroll listeners once;
        // later first pages replace the adapter's contents instead.
        if (mAdapter == null) {
            mAdapter = new BrowseListAdapter(this, products);
            if (isTablet()) {
                mAdapter.setLayoutResource(R.layout.adapter_thumbnail_grid);
            }
            mResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    launchProductDetails(mAdapter.getItem(position));
                }
            });
            setonScrollListener();
        } else {
            // Clearing before addAll keeps results from an earlier query out of the new list.
            mAdapter.clear();
            mAdapter.addAll(products);
        }
        mResultsListView.setAdapter(mAdapter);
        mSearchTextView.setText(String.format(getString(R.string.search_result_formattable), mSearchString));
        mAdditionalResultsAvailable = hasAdditionalRecords;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAdditionalResults(List<ProductThumbnail> products, boolean hasAdditionalRecords) {
        // Needs showInitialResults to have run first, because mAdapter is created only there.
        mAdapter.addAll(products);
        mSearchTextView.setText(String.format(getString(R.string.search_result_formattable), mSearchString));
        mAdditionalResultsAvailable = hasAdditionalRecords;
        mAdapter.notifyDataSetChanged();
    }

    private void setonScrollListener() {
        mResultsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Requests the next page once the visible end passes five items before the loaded
                // total. With page size 20 and page number 2 the threshold is 35, so first 30 plus
                // 6 visible triggers it. The check runs on every scroll callback while it holds.
                if (mAdditionalResultsAvailable && firstVisibleItem + visibleItemCount > (mPresenter.getPageSize() * mPresenter.getPageNumber()) - 5) {
                    mPresenter.getNextPage();
                }
            }
        });
    }

    @Override
    public void displaySuggestions(List<ProductThumbnail> products, List<String> strings) {
        // Suggestions that arrive after a submit, while mShowSuggestions is false, are discarded.
        if (mShowSuggestions) {
            if (mSuggestionsAdapter == null) {
                mSuggestionsAdapter = new SuggestionsAdapter(this, products, strings, this);
            } else {
                mSuggestionsAdapter.clear();
                mSuggestionsAdapter.resetProducts(products);
                mSuggestionsAdapter.addAll(strings);
            }
            mSuggestionsListView.setAdapter(mSuggestionsAdapter);
            mSuggestionsAdapter.notifyDataSetChanged();
            // The dialog only opens if the field still has text, so results arriving after the
            // field was cleared do not pop it up.
            if (!mSuggestionsDialog.isShowing() && mActionViewEditText.getText().length() > 0) {
                mSuggestionsDialog.show();
            }
        }
    }

    @Override
    public void clearSuggestionBox() {
        // Nothing needs clearing before the first suggestions have created the adapter.
        if (mSuggestionsAdapter != null) {
            mSuggestionsAdapter.clear();
            if (mSuggestionsDialog.isShowing()) {
                mSuggestionsDialog.dismiss();
            }
            mSuggestionsListView.setAdapter(mSuggestionsAdapter);
            mSuggestionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getCurrentSearchString() {
        // Returns the raw, untrimmed field text.
        return mActionViewEditText.getText().toString();
    }

    @Override
    public void onSuggestionClicked(int position) {
        // Rows without a product are plain text suggestions, which start a search; rows with a
        // product open its details instead.
        ProductThumbnail product = mSuggestionsAdapter.getProductItem(position);
        // Tracking reads the current field text here, before clearSearchBox empties it further
        // down.
        TrackingUtil.trackSuggestionClick(this, getCurrentSearchString(), product != null ? product.Name : null);

        if (product == null) {
            mAdditionalResultsAvailable = false;
            mSearchString = mSuggestionsAdapter.getStringItem(position).trim();
            mPresenter.searchProducts(mSearchString);
        } else {
            launchProductDetails(product);
        }
        hideKeyboard();
        clearSuggestionBox();
        clearSearchBox();
    }
}

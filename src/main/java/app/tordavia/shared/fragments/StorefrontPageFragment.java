/*
 * Shows the storefront page: a content carousel, header logo and title, a swim-lane container, and
 * an offline panel that replaces the main content when there is no network. It acts as the view
 * for StorefrontPagePresenter, which is created once in onCreate, asked to load data in
 * onActivityCreated, and then pushes results back through populateCarouselWithData,
 * getSwimLaneContainer and the header getters. onCreateView inflates the layout only once and
 * reuses it afterwards, but it sizes the carousel and reattaches the child ContentCarouselFragment
 * on every call. Carousel taps come back through carouselElementWasSelected. A reconnection
 * delegate restarts the presenter's load when the network returns.
 */
package app.tordavia.shared.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.interfaces.ICarouselElement;
import app.tordavia.shared.interfaces.ICarouselTapDelegate;
import app.tordavia.shared.interfaces.IMenuNavigation;
import app.tordavia.shared.listeners.OfflineOnTouchListener;
import app.tordavia.shared.presenters.StorefrontPagePresenter;
import app.tordavia.shared.settings.MainMenuItem;
import app.tordavia.shared.util.Utils;

import com.cd.sdk.lib.interfaces.IRefreshable;

import java.util.List;

import sdk.tordavia.webservice.util.Enumerations;

public class StorefrontPageFragment extends BaseFragment implements StorefrontPagePresenter.IStorefrontPageView, ICarouselTapDelegate, IRefreshable {

    /**
     * Static, so every instance shares it. It is refreshed from the application on each
     * onCreateView, before either height method reads it.
     */
    private static Float ratio;
    private ContentCarouselFragment carouselFragment = null;
    private ImageView headerLogo;
    private TextView headerTitle;

    private View mMainContent;
    private LinearLayout mOfflineLayout;
    OfflineOnTouchListener mOfflineListener;

    private ReconnectionDelegate mReconnectionDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the presenter and delegate only once, so a fragment instance that goes through
        // onCreate again keeps its existing presenter state.
        if (this.mPresenter == null) {
            this.mPresenter = new StorefrontPagePresenter(this);
            mReconnectionDelegate = new ReconnectionDelegate() {
                @Override
                public void onReconnection(boolean connectionEstablished) {
                    if (connectionEstablished) {
                        hideOffline();
                        // A null bundle makes the presenter load from scratch instead of restoring
                        // state.
                        mPresenter.onCreate(null);
                    } else {
                        showOffline();
                    }
                }
            };
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the layout only once. Later calls reuse the same view tree and the listeners
        // bound to it.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.storefront_page, container, false);
            this.mProgressBarBaseFragment = (ProgressBar) this.rootView.findViewById(R.id.progressBarStoreFront);
            mOfflineLayout = (LinearLayout) this.rootView.findViewById(R.id.offlineLayout);
            // Touches on the offline panel go through the reconnection delegate, which either
            // hides the panel and reloads or keeps it shown.
            mOfflineListener = new OfflineOnTouchListener(mReconnectionDelegate, mOfflineLayout);
            mMainContent = (RelativeLayout) this.rootView.findViewById(R.id.mainContent);
        }



        ratio = CDApplication.getCDApplication().getInstance().getCarouselAspectRatio();

        // Phones are locked to portrait and their carousel height follows the screen width.
        // Tablets are locked to landscape and resized only when the full-screen carousel is off;
        // otherwise they keep the layout's own height and orientation.
        if(CDApplication.getCDApplication().getInstance().getDeviceType() == Enumerations.DeviceType.ANDROID_PHONE.getValue().intValue()){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setCarouselHeight();
        } else if(CDApplication.getCDApplication().getInstance().getDeviceType() == Enumerations.DeviceType.ANDROID_TABLET.getValue().intValue()){
            if(!CDApplication.getCDApplication().getInstance().getFullScreenCarouselEnabled()){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                setCarouselHeightOnTablet();

            }
        }

        // Reuses a carousel fragment already registered under its tag, if one exists. Otherwise it
        // creates a new one and inserts it into the page_carousel container through the child
        // fragment manager.
        Fragment frag = this.getFragmentManager().findFragmentByTag(ContentCarouselFragment.FRAGMENT_ID);
        carouselFragment = frag == null ? new ContentCarouselFragment() : (ContentCarouselFragment) frag;
        carouselFragment.insertIntoViewWithContainer(rootView, R.id.page_carousel, this.
                getChildFragmentManager());
        // Carousel taps return to carouselElementWasSelected.
        carouselFragment.setTapDelegate(this);

        return this.rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        this.mPresenter.onResume();

        // Runs after the presenter resumes, so the panel always shows the current network state.
        // The panel is only hidden if it is currently visible.
        if (!isNetworkAvailable()) {
            showOffline();
        } else if (mOfflineLayout.getVisibility() == View.VISIBLE) {
            hideOffline();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mPresenter.onPause();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    private void setCarouselHeight() {
        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.page_carousel);
        // Height is the aspect ratio times the display width in pixels. For example, a ratio of
        // 0.5 on a 1080-pixel-wide display gives 540.
        container.getLayoutParams().height = (int) (ratio * getActivity().getWindowManager().getDefaultDisplay().getWidth());
    }

    private void setCarouselHeightOnTablet(){
        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.page_carousel);

        TypedValue typedValue = new TypedValue();
        // Reads carousel_width as a float resource, the share of the screen width the carousel
        // takes on tablets.
        getResources().getValue(R.dimen.carousel_width, typedValue, true);
        float width = typedValue.getFloat();
        // For example, a ratio of 0.5, a 1920-pixel display and a carousel_width of 0.6 give 0.5 ×
        // 1920 × 0.6 = 576.
        container.getLayoutParams().height = (int) (ratio * getActivity().getWindowManager().getDefaultDisplay().getWidth() * width);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        // Starts the presenter's data load only after the action bar is set up and the views from
        // onCreateView exist.
        this.mPresenter.onCreate(savedInstanceState);

    }

    @Override
    protected View getMainContent() {
        return mMainContent;
    }

    @Override
    public ImageView getHeaderLogo() {
        if (this.headerLogo == null) {
            this.headerLogo = (ImageView) this.rootView.findViewById(R.id.storefront_header_logo);
        }
        return this.headerLogo;
    }

    @Override
    public TextView getHeaderTitle() {
        if (this.headerTitle == null) {
            this.headerTitle = (TextView) this.rootView.findViewById(R.id.storefront_header_title);
        }
        return this.headerTitle;
    }

    @Override
    public Bundle getViewArguments() {
        return getArguments();
    }

    @Override
    public void carouselElementWasSelected(ICarouselElement selectedItem) {
        if (selectedItem != null) {
            // An external link takes priority over the product thumbnail. The link is tracked and
            // opened with ACTION_VIEW, while a product is tracked by name and opens the product
            // details screen. An element with neither does nothing.
            boolean isExternal= !Utils.isNullOrEmpty(selectedItem.getExternalLink()) ? true : false;
            if (isExternal) {
                TrackingUtil.trackCarouselProductClick(getContext(), selectedItem.getExternalLink(), isExternal);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedItem.getExternalLink()));
                startActivity(browserIntent);
            }
            else if(selectedItem.getProductThumbnail() != null){
                TrackingUtil.trackCarouselProductClick(getContext(), selectedItem.getProductThumbnail().Name, isExternal);
                CDApplication.showProductDetailsActivity(getContext(), selectedItem.getProductThumbnail().Id, getTrackingScreen());
            }
        }
    }

    /**
     * Shows the No network error.
     */
    public void showOffline() {
        // INVISIBLE, not GONE, so the main content keeps its space and the two views swap in
        // place.
        mOfflineLayout.setVisibility(View.VISIBLE);
        mMainContent.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the No network error.
     */
    public void hideOffline() {
        mOfflineLayout.setVisibility(View.INVISIBLE);
        mMainContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNetworkConnectionError() {
        showOffline();
    }

    /**
     * Returns the cached carousel if there is one, otherwise looks it up by tag. It stays null
     * when there is no fragment manager or no fragment under that tag.
     */
    private ContentCarouselFragment getCarouselFragment() {
        if (carouselFragment == null) {
            FragmentManager manager = this.getFragmentManager();
            if (manager != null) {
                this.carouselFragment = (ContentCarouselFragment) manager.findFragmentByTag(ContentCarouselFragment.FRAGMENT_ID);
            }
        }

        return this.carouselFragment;
    }


    @Override
    public View getRootView() {
        return this.rootView;
    }

    @Override
    public LinearLayout getSwimLaneContainer() {
        // Returns null before the root view exists.
        return this.rootView != null ? (LinearLayout) this.rootView.findViewById(R.id.swimlane_container) : null;
    }

    @Override
    public void populateCarouselWithData(List<ICarouselElement> data) {
        if (getCarouselFragment() != null) {
            // A null or empty list collapses the carousel container with GONE. Otherwise the
            // container is made visible and filled with the data. Nothing happens if no carousel
            // fragment can be found.
            if (data == null || data.size() == 0) {
                rootView.findViewById(R.id.page_carousel).setVisibility(View.GONE);
            }
            else {
                rootView.findViewById(R.id.page_carousel).setVisibility(View.VISIBLE);
                this.carouselFragment.setContent(data);
            }
        }
    }

    @Override
    public View getHeader() {
        // Uses getView(), so this returns null before the view is created and after it is
        // destroyed.
        View header = null;
        View mainView = getView();
        if (mainView != null) {
            header = mainView.findViewById(R.id.storefront_header);
        }
        return header;
    }

    @Override
    public void openBrowseCategory(Integer categoryID,String title) {
        // Navigation happens only when the hosting activity implements IMenuNavigation. With any
        // other activity the call is ignored.
        if (IMenuNavigation.class.isAssignableFrom(getActivity().getClass())) {
            ((IMenuNavigation) getActivity()).launchFragmentActivityWrapper(MainMenuItem.MenuType.BROWSE, categoryID, title);
        }
    }

    public void scrollToTop() {
        if(this.rootView != null)
        {
            this.rootView.scrollTo(0,0);
        }

    }


}

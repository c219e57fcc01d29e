/*
 * Shows a channel logo and an unentitled message, with an offline layout that takes the content's
 * place when the network is lost. LiveLinearUnentitledPresenter is created in onActivityCreated
 * and driven through onResume and onPause. It calls back through the ILiveLinearUnentitled methods
 * to open the order-verification screen or to report errors. An OfflineOnTouchListener on the
 * offline layout reports reconnection results to a delegate, which restarts the presenter when
 * connected. The logo URL comes from the fragment arguments and is loaded with the shared
 * ImageLoader.
 */
package app.tordavia.shared.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.listeners.OfflineOnTouchListener;
import app.tordavia.shared.models.OrderVerificationBaseModel;
import app.tordavia.shared.presenters.LiveLinearUnentitledPresenter;

import com.cd.sdk.lib.models.Constants;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment that is displayed to the user if not entitled
 */
public class LiveLinearUnentitledFragment extends BaseFragment implements  
        View.OnClickListener,
        LiveLinearUnentitledPresenter.ILiveLinearUnentitled {
    // Views
    private ImageView channelLogo;
    private TextView unentitledText;
    private View mMainContent;
    private LinearLayout mOfflineLayout;

    // Variables
    private LiveLinearUnentitledPresenter mPresenter;
    private OfflineOnTouchListener mOfflineListener;
    private String mLogoColorUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_live_unentitled, container, false);

        mMainContent = rootView.findViewById(R.id.mainContent);
        mOfflineLayout = (LinearLayout) rootView.findViewById(R.id.offlineLayout);

        // initialize the reconnection delegate and offline listener
        ReconnectionDelegate reconnectionDelegate = new ReconnectionDelegate() {
            @Override
            public void onReconnection(boolean connected) {
                if (connected) {
                    // A reconnection restarts the presenter with no saved state, and a failed
                    // attempt keeps the offline layout showing.
                    mPresenter.onCreate(null);
                }
                else {
                    showOffline();
                }
            }
        };

        mOfflineListener = new OfflineOnTouchListener(reconnectionDelegate, mOfflineLayout);

        return rootView;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


        // The arguments must be set before the view is created; if the key is missing, getString
        // yields a null URL.
        mLogoColorUrl = getArguments().getString("app.tordavia.shared.player.LIVE_LINEAR_UNENTITLED_MERGED_CHANNEL");

        ImageLoader.getInstance().displayImage(mLogoColorUrl, getChannelLogo());

    }

    //region LifeCycle Functions (OnResume, OnPause, OnDestroyView, OnActivityCreated)
    @Override
    public void onResume() {
        super.onResume();
        // The presenter is built in onActivityCreated, which runs before onResume, so it is
        // already set here.
        mPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
        rootView = null;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // The cached views are cleared so that the lazy getters look them up again in the next
        // root view.
        channelLogo = null;
        unentitledText = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // Each creation of the activity makes a new presenter bound to this view.
        mPresenter = new LiveLinearUnentitledPresenter(this);
        mPresenter.onCreate(savedInstanceState);

    }

    @Override
    protected View getMainContent() {
        return mMainContent;
    }
    //endregion

    //region View Functions (GetX)

    public ImageView getChannelLogo() {
        // Looks the view up in rootView on first use and keeps it until onDestroyView.
        if (channelLogo == null) {
            channelLogo = (ImageView) rootView.findViewById(R.id.unentitled_channel_logo);
        }
        return channelLogo;
    }

    public TextView getUnentitledText(){
        if (unentitledText == null) {
            unentitledText = (TextView) rootView.findViewById(R.id.unentitled_channel_Text);
        }
        return unentitledText;
    }

    //endregion

    public Bundle getViewArguments() {
        return getArguments();
    }

    //region Methods
    @Override
    public void onClick(View clickedView) {

    }

    //region Offline Section


    public void showOffline() {

        mOfflineLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the main content's layout space while the offline layout is showing.
        mMainContent.setVisibility(View.INVISIBLE);

    }

    @Override
    public void showNetworkConnectionError() {
        showOffline();
    }

    public View getRootView() {
        return rootView;
    }


    /**
     * Only stores the URL; setChannelLogo must be called to load it into the logo view.
     */
    public void setMergedChannelLogoColorUrl(String LogoColorUrl) {

        this.mLogoColorUrl = LogoColorUrl;
    }

    public void setChannelLogo() {

        ImageLoader.getInstance().displayImage(mLogoColorUrl, getChannelLogo());

    }

    //endregion

    @Override
    public void goToPurchaseView(OrderVerificationBaseModel orderVerify) {
        // Started through the activity, so the result goes to the activity's onActivityResult with
        // VERIFY_ORDER_RESULT_CODE as the request code.
        getActivity().startActivityForResult(orderVerify.getIntent(), Constants.VERIFY_ORDER_RESULT_CODE);
    }

    @Override
    public void showOrderPageUnreachable() {
        // The error dialog uses the fragment's context and the order-page-unreachable string.
        Utils.showErrorDialog(getContext(), getString(R.string.verify_order_page_unreachable));
    }

    private void lockActivateButton(boolean isLocked) {
    }
    @Override
    public void setActivateButtonToLoading(boolean isLoading) {
        lockActivateButton(isLoading);
    }


//endregion
}

/*
 * Hosts the product details screen, with a ProductDetailsHostPresenter built from the intent
 * extras driving this activity through its view interface. The activity swaps detail and episode
 * fragments into frames and toggles the progress, main content and offline views. It also attaches
 * the cast mini controller and owns the download-status receiver used when downloads are
 * suspended. It works with two layouts: onCreate sets the plain holder, and displaySeasonLayout
 * replaces it and rebinds the view fields. showChildProcessing depends on fields that only the
 * season layout sets. A reconnection reruns presenter setup from scratch.
 */
package app.tordavia.shared.activities;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.controller.OrderFlowController;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.fragments.ProductDetailsEpisodicFragment;
import app.tordavia.shared.fragments.ProductDetailsFragment;
import app.tordavia.shared.interfaces.IProductDetailsHost;
import app.tordavia.shared.interfaces.IProductDetailsMetadata;
import app.tordavia.shared.listeners.OfflineOnTouchListener;
import app.tordavia.shared.presenters.ProductDetailsHostPresenter;
import app.tordavia.shared.service.DownloaderService;
import app.tordavia.shared.views.BrandedBanner;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.util.HashMap;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;
import sdk.tordavia.common.message.DownloadStatusBroadcastReceiver;
import sdk.tordavia.common.utilities.DataConnectionManager;
import sdk.tordavia.webservice.models.MergedProduct;

public class ProductDetailsHostActivity extends BaseFragmentActivity implements ProductDetailsHostPresenter.IProductDetailsHostView, IProductDetailsHost {
	public static String LOG_TAG = ProductDetailsHostActivity.class.getSimpleName();
	
	FrameLayout mEpisodicListFrame;
	FrameLayout mDetailsFrame;
	ViewGroup vg;
	ProgressBar mProgressBar;
	View mMainContent;
	LinearLayout mOfflineLayout;
	public static DownloadedInfo DownloadedInfo = null;
	
	private DownloadStatusBroadcastReceiver mDownloadStatusReceiver;
	private LinearLayout mTopEpisodicView;
	private OfflineOnTouchListener mRetryListener;
	private FrameLayout mChildProgress;
	private LinearLayout mDetailsLinearLayout;
	private ProductDetailsHostPresenter mPresenter;
	private MiniController mMini;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CDLog.getLogger().log(Level.FINE, "onCreate");
		super.onCreate(savedInstanceState);
		
		// actionBar is an inherited field. The colour and up button are applied only when the
		// theme provides an action bar.
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			Drawable d = getResources().getDrawable(R.color.actionbar_background_color);
			getSupportActionBar().setBackgroundDrawable(d);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		setContentView(R.layout.product_detail_fragment_holder);
        
        vg = (ViewGroup) findViewById(R.id.parent_details);
        
        
		mEpisodicListFrame = (FrameLayout) vg
				.findViewById(R.id.episodic_list_content_frame);
		mTopEpisodicView = (LinearLayout)vg.findViewById(R.id.episodic_top_view);
		
		mProgressBar = (ProgressBar)this.vg.findViewById(R.id.progressBarProductDetails);
		
		mMainContent = vg.findViewById(R.id.details_mainContent);
		
		// The episodic frame may be absent from the layout. When present it starts hidden, and
		// showEpisodicList reveals it only on larger screens.
		if (mEpisodicListFrame != null)
		{
			mEpisodicListFrame.setVisibility(View.GONE);
		}
		mDetailsFrame = (FrameLayout) vg.findViewById(R.id.details_content_frame);
		mDetailsFrame.setVisibility(View.VISIBLE);
		
		mOfflineLayout = (LinearLayout)vg.findViewById(R.id.offlineLayout);
		
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(params);
		
		// The presenter is built only after every view field is bound, and its onCreate is called
		// last.
		mPresenter = new ProductDetailsHostPresenter(this.getIntent().getExtras(), this);
		
		
		// reconnectionDelegate is a field initializer, so it already exists here even though it is
		// declared below.
		mRetryListener = new OfflineOnTouchListener(reconnectionDelegate, mOfflineLayout);
		
		mPresenter.onCreate(savedInstanceState);
	}

	/**
	 * On reconnection the presenter's onCreate gets null instead of a saved state, so setup reruns
	 * as a fresh start. When still offline, only a toast is shown.
	 */
	ReconnectionDelegate reconnectionDelegate = new ReconnectionDelegate() {
		
		@Override
		public void onReconnection(boolean isConnected) {
			if(isConnected){
				mPresenter.onCreate(null);
			}else{
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.nointernetconn), Toast.LENGTH_LONG).show();
			}
		}
	};
	

	
	public void showProcessing(boolean show)
	{
		// Both views are checked for null because a layout may lack them. In that case nothing is
		// toggled.
		if (getMainContent() != null && mProgressBar != null)
		{
    		if (show)
    		{
    			getMainContent().setVisibility(View.GONE);
    			mProgressBar.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			getMainContent().setVisibility(View.VISIBLE);
    			mProgressBar.setVisibility(View.GONE);
    		}
		}
	}
	
	protected View getMainContent()
	{
		// This returns details_mainContent from onCreate's layout, or episodic_top_view after
		// displaySeasonLayout.
		return mMainContent;
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		mPresenter.onSaveInstanceState(bundle);
	}
	
	@Override
	public void onDestroy() {    	
		CDLog.getLogger().log(Level.FINE, "onDestroy");
		 // The mini controller is removed and the receiver unregistered before super.onDestroy.
		 // The receiver field is then nulled so its interrupt callback does not unregister it a
		 // second time.
		 if (castManager != null) {
	            castManager.removeMiniController(mMini);
	        }
		if (mDownloadStatusReceiver != null)
		{
			getContext().unregisterReceiver(mDownloadStatusReceiver);
			mDownloadStatusReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume(){
		CDLog.getLogger().log(Level.FINE, "onResume");
		super.onResume();
		mPresenter.onResume();
		
		 // The previous mini controller is removed before it is looked up again. This keeps
		 // repeated resumes, including those from onRefreshNeeded, from adding duplicates.
		 if (castManager != null && mMini != null) {
	            castManager.removeMiniController(mMini);
	        }
		 mMini = (MiniController) findViewById(R.id.miniController1);
		 if (castManager != null) {
	            castManager.addMiniController(mMini);
	        }
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		mPresenter.onPause();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Every result goes to the presenter, with no call to the superclass.
    	mPresenter.onActivityResult(requestCode, resultCode, data);
    }
    

    
    @Override
    public void showOfflineInteraction(boolean visible)
    {
		// Showing the offline view also hides the spinner, the main content and the episodic top
		// view. Hiding it, however, makes only the offline layout GONE and leaves the others as
		// they were.
		if(visible){
			// Set visibility
			mOfflineLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mMainContent.setVisibility(View.GONE);
			if (mTopEpisodicView!=null)
			{
				mTopEpisodicView.setVisibility(View.GONE);
			}
		}else{
			mOfflineLayout.setVisibility(View.GONE);
		}
    }


	@Override
	public void setProductImageHeight(int height) {
	}
	
	@SuppressWarnings("deprecation")
	public double getDisplayWidth() {
		// Width in pixels from the deprecated Display.getWidth, which is why the warning is
		// suppressed.
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}
	
	@Override
	public void showEpisodicList(int background, MergedProduct season, HashMap<Integer, DownloadedInfo> downloads, boolean isPhone, OrderFlowController orderFlowController) {
		// Only View.VISIBLE triggers a load, and any other value does nothing. On a tablet the
		// list goes into its own frame, which is made visible. On a phone it replaces the fragment
		// in details_content_frame.
		if (background == View.VISIBLE) {
			int episode_location_id = R.id.episodic_list_content_frame;
			if (!isPhone)
			{
				mEpisodicListFrame.setVisibility(View.VISIBLE);
			} else 
			{
				episode_location_id = R.id.details_content_frame;
			}
			loadEpisodesFragment(season, downloads, episode_location_id, orderFlowController);
		}
		
	}

	@Override
	public void showProductDetails(boolean isChild,
			MergedProduct selectedProduct, DownloadedInfo episodeInfo, boolean fullExternal, OrderFlowController orderFlowController) {
		try {
			// When offline, the offline view is shown and no fragment is created.
			if(!DataConnectionManager.isNetworkAvailable(CDApplication.getCDApplication()))
			{
				showOfflineInteraction(true);
			}
			else
			{
				showOfflineInteraction(false);

	            ProductDetailsFragment f = new ProductDetailsFragment();
	            f.setMergedProduct(selectedProduct);
	            f.setFullExternal(fullExternal);
	            f.setDownloadInfo(episodeInfo);
	            f.setOrderFlowController(orderFlowController);
	            f.setIProductDetailsHost(this);
	            
	            FragmentTransaction ft = this.getFragmentManager().beginTransaction();
	            // replace drops any earlier fragment in the frame. The PD_META_FRAG tag is how
	            // getProductDetailsMetaData finds this fragment later.
	            ft.replace(R.id.details_content_frame, f, "PD_META_FRAG");
	            ft.commit();
			}
		} catch (Exception e) 
		{
			// A failed transaction, for example after the activity is gone, is logged and
			// swallowed instead of propagated.
			CDLog.getLogger().log(Level.SEVERE, "Failed to add product details fragment.  Activity may have been destroyed...:"+e.toString());
		}
	}
	
	@Override
	public void showUnknownError()
	{
		// mActive is inherited. When it is false, no dialog is built and the error is dropped.
		if (mActive) {
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle(getResources().getString(R.string.loadFailTitle))
		    .setMessage(R.string.loadFailMessage)
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        	// Unlike the playback error dialog, acknowledging this one also closes the
		        	// activity.
		        	finish();
		        }
		    }).show();
		}
	}

	@Override
	public void showVideoPlaybackError(String errorMessage) {
		if (mActive) {
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle(getResources().getString(R.string.dialog_error_unexpected_header))
		    .setMessage(errorMessage)
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        }
		    }).show();
		}
		
	}

	private void loadEpisodesFragment(MergedProduct season, HashMap<Integer, DownloadedInfo> downloads, int location_id, OrderFlowController orderFlowController) {

		try {
			ProductDetailsEpisodicFragment f = new ProductDetailsEpisodicFragment();
			f.setSeason(season);
			f.setDownloads(downloads);
			f.setOrderFlowController(orderFlowController);
			// The selected episode comes from the presenter field that setEpisodeSelected writes.
			f.setEpisodeSelected(mPresenter.mEpisodeNumber);
			
			FragmentTransaction ft = this.getFragmentManager().beginTransaction();
			ft.replace(location_id, f, "PD_EPI_FRAG");
			ft.commit();
		} catch (Exception e) 
		{
			CDLog.getLogger().log(Level.SEVERE, "Failed to add product episodes fragment.  Activity may have been destroyed...:", e);
		}
	}


	@Override
	public IProductDetailsMetadata getProductDetailsMetaData() {
		// Returns null when no fragment has the tag. The cast fails if the fragment does not
		// implement IProductDetailsMetadata.
		return (IProductDetailsMetadata)getFragmentManager().findFragmentByTag("PD_META_FRAG");
	}


	@Override
	public void addBranding(String bgUrl, String logoUrl) {
		BrandedBanner banner = new BrandedBanner(this);
		banner.updateBranding(bgUrl, logoUrl);
	}

	@Override
	public void hideBranding() {
	}

	@Override
	public boolean isTablet() {
		// "Tablet" here means the large-screen check from the base class.
		return isScreenLarge();
	}

	/**
	 * Requires displaySeasonLayout to have run, since only that method binds mDetailsLinearLayout
	 * and mChildProgress.
	 */
	public void showChildProcessing(boolean show) 
	{
		if(show)
		{
			this.mDetailsLinearLayout.setVisibility(View.GONE);
			this.mChildProgress.setVisibility(View.VISIBLE);
		}else
		{
			this.mDetailsLinearLayout.setVisibility(View.VISIBLE);
			this.mChildProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void displaySeasonLayout() 
	{
		// Replaces the whole content view, so every view field is bound again. mMainContent now
		// points at episodic_top_view, and showProcessing toggles that view instead.
		setContentView(R.layout.product_details_season_holder);
        
        vg = (ViewGroup) findViewById(R.id.parent_details);
        
		mEpisodicListFrame = (FrameLayout) vg
				.findViewById(R.id.episodic_list_content_frame);
		if (mEpisodicListFrame != null)
		{
			mEpisodicListFrame.setVisibility(View.GONE);
		}
		mMainContent = vg.findViewById(R.id.episodic_top_view);
		mProgressBar = (ProgressBar)this.vg.findViewById(R.id.progressBarProductDetails);
		
		// Get static references
		mChildProgress = (FrameLayout)this.vg.findViewById(R.id.child_processing_indicator);
		mDetailsFrame = (FrameLayout) vg.findViewById(R.id.details_content_frame);
		mDetailsFrame.setVisibility(View.VISIBLE);
		mDetailsLinearLayout = (LinearLayout)this.vg.findViewById(R.id.details_view);
		
		mOfflineLayout = (LinearLayout)vg.findViewById(R.id.offlineLayout);
		
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(params);

		LinearLayout offlineLayout = (LinearLayout) findViewById(R.id.offlineLayout);
		if (offlineLayout != null)
		{
			// The listener is created only when the season layout contains an offline layout.
			mRetryListener = new OfflineOnTouchListener(reconnectionDelegate, offlineLayout);
		}
	}

	@Override
	public void onDownloadInfoUpdated(DownloadedInfo downloadInfo) {
		mPresenter.onDownloadInfoUpdated(downloadInfo);
	}

	@Override
	public void onRefreshNeeded() {
		// A refresh replays onResume, which calls the presenter's onResume again and reattaches
		// the mini controller.
		onResume();
	}

	@Override
	public void showSuccessDialog(Context whichActivity, String title, String message) {
		// _confirmationDialog and dismissDialog are inherited, and the dialog is themed from the
		// context that is passed in.
		_confirmationDialog = new AlertDialog.Builder(new ContextThemeWrapper(whichActivity, R.style.VerifyOrderAlertDialogCustom))
				.setTitle(title)
			    .setMessage(message)
			    .setCancelable(false)
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog();
					}
				}).show();
	}


	@Override
	public void setEpisodeSelected(Integer episodeNumber) {
		// Stored on the presenter so that loadEpisodesFragment can pass it to the next episodes
		// fragment.
		mPresenter.mEpisodeNumber = episodeNumber;
	}

	@Override
	public void registerDownloadStatusReceiver(DownloadStatusBroadcastReceiver mDownloadStatusReceiver, IntentFilter filter) {
		getContext().registerReceiver(mDownloadStatusReceiver, filter);
	}

	@Override
	public void pauseCurrentDownloads() {
		CDLog.getLogger().log(Level.FINE, "Suspending current downloads...");
		// The receiver is created and registered only once. When the interrupt completes it
		// unregisters itself, clears the field and restarts the application.
		if (mDownloadStatusReceiver == null)
		{
			mDownloadStatusReceiver = new DownloadStatusBroadcastReceiver(getContext(), new DownloadStatusBroadcastReceiver.DownloadStatusDelegate() {
				
				@Override
				public void OnDownloaderInterruptCompleted(final DownloadStatusBroadcastMessage mesg) {
					if (mDownloadStatusReceiver != null)
					{
						getContext().unregisterReceiver(mDownloadStatusReceiver);
						mDownloadStatusReceiver = null;
					}
					CDApplication.getCDApplication().restartApplication(getContext());
				}
			});
			
			getContext().registerReceiver(mDownloadStatusReceiver, new IntentFilter("intent.tordavia.shared.service.DownloaderService.DOWNLOADER_STATUS_UPDATE"));
		}
		// The interrupt request is sent on every call, whether or not the receiver was just
		// created.
		DownloaderService.sendInterruptRequest(getContext(), false);
	}

	@Override
	public void unregisterDownloadStatusReceiver(DownloadStatusBroadcastReceiver downloadStatusReceiver) {
		getContext().unregisterReceiver(downloadStatusReceiver);
	}


	@Override
	public void registerDownloadListener(ProductDetailsHostPresenter.IDownloadStatusListener presenter) {
		mPresenter.addDownloadListener(presenter);
	}

	@Override
	public void unregisterDownloadListener(ProductDetailsHostPresenter.IDownloadStatusListener presenter) {
		mPresenter.removeDownloadListener(presenter);
	}

	@Override
	public String getTrackingScreen() {
		// Reports the product-detail category as this screen's tracking name.
		return BaseBroadcastEnums.EnumTrackingViewCategory.PRODUCTDETAIL.toString();
	}
}

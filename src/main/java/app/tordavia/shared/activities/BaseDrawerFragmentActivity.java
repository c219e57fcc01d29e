/*
 * Hosts side-menu navigation: a DrawerLayout holds a SideMenu view in its left panel, and screens
 * are swapped into the content frame. Menu clicks arrive at switchViewFromMenu. It either starts
 * another activity or intent, or builds or reuses the fragment found under the menu item's tag and
 * hands it to switchFragment, which runs the fragment transaction. The class also keeps at most
 * one progress, error and confirmation dialog, and sets the action bar's refresh and sort options
 * from the shown fragment. Two static flags, mExitApp and mIsParentFragment, decide what Back
 * does. onCreate must run first, because it builds mSideMenuView and mDrawerToggle, which the
 * other methods use.
 */
package app.tordavia.shared.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.fragments.BrowseListFragment;
import app.tordavia.shared.fragments.DownloadsFragment;
import app.tordavia.shared.fragments.LockerListFragment;
import app.tordavia.shared.fragments.QueueListFragment;
import app.tordavia.shared.fragments.SettingsFragment;
import app.tordavia.shared.fragments.StorefrontPageFragment;
import app.tordavia.shared.fragments.WatchlistFragment;
import app.tordavia.shared.fragments.WishlistFragment;
import app.tordavia.shared.interfaces.IActionBarOptions;
import app.tordavia.shared.interfaces.IDialogInterface;
import app.tordavia.shared.interfaces.IMenuNavigation;
import app.tordavia.shared.presenters.BaseDrawerFragmentActivityPresenter;
import app.tordavia.shared.settings.MainMenuItem;
import app.tordavia.shared.settings.SideMenu;

import cd.sdk.interfaces.IApplicationSettings;

import com.cd.sdk.lib.interfaces.IRefreshable;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.util.Stack;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.TordaViaException;
import sdk.tordavia.db.message.EntitlementRequestHelper;
import sdk.tordavia.webservice.util.WebServiceException;

/**
 * Implements the side-menu, navigation and dialog interfaces so that SideMenu, the presenter and
 * hosted fragments can drive navigation and dialogs through this activity.
 */
public class BaseDrawerFragmentActivity extends BaseFragmentActivity implements IDialogInterface, 
												  View.OnTouchListener, IMenuNavigation, 
												  BaseDrawerFragmentActivityPresenter.IBaseDrawerFragmentActivityView, 
												  SideMenu.ISideMenuCallback {
	/**
	 * Besides logging, this simple class name is sent as the "parent" extra when the search
	 * activity is started.
	 */
	private final static String LOG_TAG = BaseDrawerFragmentActivity.class.getSimpleName(); 

	//Menu holder	
	public static class MainMenuHolder {
		ImageView imgIcon;
		TextView txtExtra;
		TextView txtTitle;
	}
	
	// Menu Adapter
	public class MainMenuAdapter extends ArrayAdapter<MainMenuItem> {
		Context context; 
		int layoutResourceId;    
		/**
		 * The same array given to the superclass; getView indexes it directly by position.
		 */
		MainMenuItem data[] = null;

		//Constructor
		public MainMenuAdapter(Context context, int layoutResourceId, MainMenuItem[] data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the holder stored as the view tag. Only DOWNLOADS rows
			// show txtExtra, and the count line is hidden when mTotalDownloads is 0.
			MainMenuItem mainMenu = data[position]; 
			View row = convertView; 
			MainMenuHolder holder = null;     
			
			if(row == null) {
				LayoutInflater inflater = BaseDrawerFragmentActivity.this.getLayoutInflater(); 
				row = inflater.inflate(layoutResourceId, parent, false); 
				holder = new MainMenuHolder(); 
				holder.imgIcon = (ImageView) row.findViewById(R.id.row_icon); 
				holder.txtTitle = (TextView) row.findViewById(R.id.row_title);
				holder.txtExtra = (TextView) row.findViewById(R.id.row_extra);
				row.setTag(holder); 
			} else { 
				holder = (MainMenuHolder) row.getTag(); 
			}    
			
			holder.txtTitle.setText(mainMenu.title); 
			holder.imgIcon.setImageResource(mainMenu.icon);
			if (mainMenu.type == MainMenuItem.MenuType.DOWNLOADS) {
				// The main_menu_numberDownloaded format string receives the current count, so a
				// count of 3 is substituted into that string.
				holder.txtExtra.setText(String.format(getResources().getString(R.string.main_menu_numberDownloaded), mTotalDownloads));
				
				if (mTotalDownloads > 0) {
					holder.txtExtra.setVisibility(View.VISIBLE);
				} else {
					holder.txtExtra.setVisibility(View.GONE);
				}				
			}
			// A recycled row may come from a DOWNLOADS row whose count was visible, so every other
			// type hides the extra text again.
			if (mainMenu.type != MainMenuItem.MenuType.DOWNLOADS) {
				holder.txtExtra.setVisibility(View.GONE);
			}
		    return row;
		} 
	}

	// Drawer toggle that tracks opening and closing of the side menu
	public class StyledActionBarDrawerToggle extends ActionBarDrawerToggle {    
		public StyledActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {          
			super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);      
		}		  

		@Override     
		public void onDrawerClosed(View view) {        
			super.onDrawerClosed(view);
			TrackingUtil.trackEvent(BaseDrawerFragmentActivity.this.getContext(), BaseBroadcastEnums.EnumTrackingAction.CLOSED, BaseBroadcastEnums.EnumTrackingViewCategory.MENU);         
		}

		@Override     
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			TrackingUtil.trackEvent(BaseDrawerFragmentActivity.this.getContext(), BaseBroadcastEnums.EnumTrackingAction.OPEN, BaseBroadcastEnums.EnumTrackingViewCategory.MENU);  
			// Moves the drawer layout to the top of its parent's child order so it draws over
			// sibling views while open.
			mDrawerLayout.bringToFront();
			
			// The download count is pushed to the side menu only for signed-in users; it is the
			// same field the adapter rows read.
			if (CDApplication.getCDApplication().getInstance().isUserAuthenticated()) {
				mSideMenuView.handleDownloadCount(mTotalDownloads);
			}
		}
		
		@Override      
		public void onDrawerStateChanged(int newState) {
			super.onDrawerStateChanged(newState);
			CDLog.getLogger().log(Level.FINE, "onDrawerStateChanged: " + newState);
			
			// Dragging the drawer by hand cancels the press-Back-again-to-exit state that
			// onBackPressed sets.
			if(newState == DrawerLayout.STATE_DRAGGING ) {
				mExitApp = false;
			}
		}
	}

 	
	// Class members
	public ActionBar actionBar;
	private BaseDrawerFragmentActivityPresenter mPresenter;

	/**
	 * Built in onCreate and placed inside mDrawerList; several click and navigation methods below
	 * forward to it.
	 */
	public SideMenu mSideMenuView;	
	
	public FrameLayout mMainContent;
	public LinearLayout mDrawerList;
	
    /**
     * Cast mini controller from the layout. It is registered with castManager in onResume and
     * removed in onDestroy.
     */
    private MiniController mMini;

	/** Variables **/
	public DrawerLayout mDrawerLayout;
	public StyledActionBarDrawerToggle mDrawerToggle;
	public MainMenuItem[] menu_data;
	
	/**
	 * Tag of the fragment most recently added by switchFragment. The next switch to a different
	 * tag removes that fragment.
	 */
	private String mLastFragmentShown;
	/**
	 * Title argument of a fragment that switchViewFromMenu found by tag and reused, or null when a
	 * new fragment is shown. switchFragment uses it to choose between refreshing and adding a
	 * back-stack entry.
	 */
	private String mLastReusedFragment;
	protected ProgressDialog mProgressDialog;
	protected AlertDialog mErrorDialog;
	protected AlertDialog mConfirmationDialog;
	public static boolean UseFullscreen;
	/**
	 * Only performTransaction pushes onto this stack, and each pushed fragment replaces the
	 * content frame.
	 */
	private Stack<Fragment> mFragmentStack = new Stack<Fragment>();
	public static View mContentView;
	protected IApplicationSettings ApplicationSettings;
	/**
	 * Static, so shared across instances. It is set true when Back opens the drawer and cleared by
	 * touches, drawer drags and navigation.
	 */
	protected static boolean mExitApp = false;
	/**
	 * Cleared by replaceParentFragment for child screens. While it is false, onBackPressed returns
	 * to SettingsFragment instead of opening the drawer.
	 */
	protected static boolean mIsParentFragment = true;
	/**
	 * True while a progress dialog opened through showProgressDialog is in play.
	 */
	protected Boolean restrictTouchEvent = false;
	/**
	 * Written by setSortVisibility, which then invalidates the options menu so the sort item can
	 * be rebuilt.
	 */
	protected boolean mSortButtonVisible = false;
	protected boolean mHidePurchaseSortOptions = false;


	// Current total downloads count
	protected int mTotalDownloads = 0;
	protected boolean navigatedMenu = false;
	
	/**
	 * Posts the delayed activity starts for LOGIN and REDEMPTION. Each post first clears earlier
	 * pending callbacks, so rapid repeated taps start only one activity.
	 */
	private final Handler mDrawerHandler = new Handler();
	/**
	 * postDelayed takes milliseconds, so the new activity starts a quarter second after the drawer
	 * begins closing.
	 */
	private int mHandlerDelay = 250;
	
	/**
	 * Reset on every menu switch and turned on only for PLAYERPAGE and DASH; onCreateOptionsMenu
	 * reads it.
	 */
	private boolean mShowSearchMenuIcon;
	/**
	 * Set only when a menu click yields a fragment. Its tag locates the current fragment for
	 * refresh, and switchFragment compares its title.
	 */
	protected MainMenuItem mCurrentMenuItem;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The presenter is created and the content view set before any findViewById call, since
		// every view lookup below depends on the fragment_drawer layout.
		super.onCreate(savedInstanceState);
	    mPresenter = new BaseDrawerFragmentActivityPresenter(this);

	    //Load animation.
	    overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		setContentView(R.layout.fragment_drawer);
		ApplicationSettings = ((CDApplication)getApplication()).getInstance();

		if (isScreenLarge()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);         
		mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);
		mMainContent = (FrameLayout) findViewById(R.id.content_frame);
		
		//sideMenu 
		mSideMenuView = new SideMenu(this);
		mSideMenuView.initializeControls();
		
		// The side menu becomes the drawer panel's content. mDrawerList is the view passed to
		// openDrawer, closeDrawer and isDrawerOpen throughout.
		mDrawerList.addView(mSideMenuView);				

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		//Set background
	    Drawable backgroundDrawable = getResources().getDrawable(R.color.actionbar_background_color);    	    
	    getSupportActionBar().setBackgroundDrawable(backgroundDrawable);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		mDrawerToggle = new StyledActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
		
		// Registering the styled toggle as listener is what makes its tracking and exit-state
		// overrides fire.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerLayout.setOnTouchListener(this);
		mDrawerLayout.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
		        // Back is acted on only when the event is not ACTION_DOWN, so a normal press calls
		        // onBackPressed once, on key release.
		        if(event.getAction() != KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					    case KeyEvent.KEYCODE_BACK:
					        BaseDrawerFragmentActivity.this.onBackPressed();
					        handled = true;
					        break;
					    default:
					        break;
					}

		        }
				return handled;
			}
		});

	    mMini = (MiniController) findViewById(R.id.miniController1);
	}

	@Override
	public void onResume() {
		super.onResume();
		CDLog.getLogger().log(Level.FINE, "BaseActivity: onResume");
		// Re-read on every resume, since sign-in may have changed while another activity, such as
		// the login screen started from the menu, was in front.
		mSideMenuView.setAuthentication( CDApplication.getCDApplication().getInstance().isUserAuthenticated() );

        // When castManager is null, no mini controller is registered.
        if (castManager != null) {
            castManager.addMiniController(mMini);
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		CDLog.getLogger().log(Level.FINE, "BaseActivity: onPause");		
	 }	
	
	@Override
	protected void onStart() {
		super.onStart();
 		CDLog.getLogger().log(Level.FINE, "BaseActivity: onStart");
 	 }
		
	@Override
	protected View getMainContent() {			
		return mMainContent;
    }
	
	@Override
	protected void onDestroy() {
		// Unregisters the mini controller added in onResume before the activity is torn down.
		if (castManager != null) {
			castManager.removeMiniController(mMini);
		}
		
		super.onDestroy();
	}
	
	/**
	 * Builds an alert themed with AlertDialogCustom and keeps it in mConfirmationDialog so
	 * dismissDialog can close it. The negative button is added only when showCancelButton is true.
	 */
	public void showConfirmationDialog(Context whichActivity, String titleString, String messageString, String positiveButtonString, DialogInterface.OnClickListener positiveButtonListener, Boolean showCancelButton, String cancelString, DialogInterface.OnClickListener cancelButtonListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( new ContextThemeWrapper( whichActivity, R.style.AlertDialogCustom) );
		alertDialogBuilder
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(titleString)
			.setMessage(messageString)
			.setPositiveButton(positiveButtonString, positiveButtonListener);
		
		if (showCancelButton) {
			alertDialogBuilder
			.setNegativeButton(cancelString, cancelButtonListener);
		}
		
		mConfirmationDialog = alertDialogBuilder.show();
		
		
	}
	
		
	@Override
	public void showProgressDialog(Context whichActivity, String titleString, String messageString, Boolean showCancelButton, String cancelString	, Boolean fullScreen) {
		
		// Closes any progress, error or confirmation dialog first, so at most one progress dialog
		// exists. restrictTouchEvent stays true until dismissDialog finds this dialog showing or
		// the dialog is cancelled.
		dismissDialog();
		restrictTouchEvent = true;

		mProgressDialog = new ProgressDialog(whichActivity);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				restrictTouchEvent = false;
			}
		});
		// Full-screen mode must show the dialog before setContentView swaps in custom_progress,
		// then fills its message view. That dialog cannot be cancelled, and titleString and the
		// cancel button are ignored, so only dismissDialog removes it.
		if (fullScreen) {
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.custom_progress);
			TextView tv = (TextView) mProgressDialog.findViewById(R.id.message);
			tv.setText(messageString);
			mProgressDialog.setCancelable(false);
		} else {
			mProgressDialog.setCancelable(showCancelButton);
			mProgressDialog.setTitle(titleString);
			mProgressDialog.setMessage(messageString);

			if (showCancelButton) {
				// The cancel button clears the touch restriction, then closes this dialog and any
				// other open dialog through dismissDialog.
				mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelString, new DialogInterface.OnClickListener() {
				     @Override
				     public void onClick(DialogInterface dialog, int which) {
						restrictTouchEvent = false;
						dismissDialog();
				     }
				});
			}

			mProgressDialog.show();
			
		}

	}


	
	@Override
	public void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			restrictTouchEvent = false; 
			mProgressDialog.dismiss();
		}
	
		mProgressDialog = null;
		
		if (mErrorDialog != null && mErrorDialog.isShowing()) {
			mErrorDialog.dismiss();
		}
	
		mErrorDialog = null;
		
		if (mConfirmationDialog != null && mConfirmationDialog.isShowing()) {
			mConfirmationDialog.dismiss();
		}
	
		mConfirmationDialog = null;

	}
	
	/**
	 * Both exception overloads show only the exception's message text through the String version.
	 */
	protected void showErrorDialog(WebServiceException ex)
	{
		showErrorDialog(ex.getMessage());
	}
	
	protected void showErrorDialog(TordaViaException ex) {
		showErrorDialog(ex.getMessage());
	}
	
	protected void showErrorDialog(String message)
	{
		// While an error dialog is still open, further errors are dropped instead of stacking
		// dialogs. The OK and cancel handlers null the field so the next error can show.
		if(mErrorDialog == null)
		{
			mErrorDialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Error")
			.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
	
			    	mErrorDialog.dismiss();
			    	mErrorDialog = null;
			    }
	
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    @Override
			    public void onCancel(DialogInterface dialog) {
			    	mErrorDialog = null;
			    }
			})
			.show();
		}
	}

	@Override
	public boolean isScreenLarge() {
		// Masks the size bits out of screenLayout. A tablet reporting SCREENLAYOUT_SIZE_LARGE or
		// XLARGE returns true, while normal and small screens return false. onCreate uses this to
		// pick the locked orientation: landscape for large, portrait otherwise.
		final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	public void onMainListFragmentItemPressed(MainMenuItem clickedMenu) {
		// Entry point for menu list selections; all routing happens in switchViewFromMenu.
		switchViewFromMenu(clickedMenu, true);
	}

	/**
	 * Treats extraInfo as a package name. It starts the installed app's launch intent, or, when
	 * there is none, opens the market details page for that package. Any exception, such as no
	 * activity handling the market URI, is logged and not thrown.
	 */
	private void launchExternalApp(String extraInfo) {
		PackageManager pm = this.getPackageManager(); 
		
		try {			
		    Intent i = pm.getLaunchIntentForPackage(extraInfo); 
		    if (i != null) {
		        this.startActivity(i); 
		    } else {		    	
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + extraInfo));
				startActivity(intent);			    	
		    }
		    
		} catch (Exception e) {
			CDLog.getLogger().log(Level.SEVERE, "Failed to launch external app.", e);
		}

	}
	
	public void unknownMenuClickListener(View view) {
		// Forwards the clicked view to the side menu, which decides where to go.
		mSideMenuView.unknownMenuClickListener(view);
	}
	
	public void knownMenuClickListener(View view) {
		mSideMenuView.knownMenuClickListener(view);
	}
	
	@Override
	public void launchFragmentFromString(String viewName) {
		// Lets callers navigate by view name; the side menu resolves the name instead of this
		// activity.
		mSideMenuView.switchViewFromFragmentName(viewName);
	}
	
	@Override
	public void launchFragmentActivityWrapper(MainMenuItem.MenuType menuType, Integer contextId, String title) {
		
    	FragmentWrapper activityWrapper = new FragmentWrapper();    	
    	Intent activityWrappedIntent = new Intent(this, activityWrapper.getClass());    	
    	
    	activityWrappedIntent.putExtra("fragmentType", menuType.ordinal());
    	activityWrappedIntent.putExtra("contextId", contextId);
    	activityWrappedIntent.putExtra("title", title);
    	
		startActivity(activityWrappedIntent);
	}
	
	/**
	 * fragName must be the fully qualified name of a Fragment class with a public no-argument
	 * constructor; it is also used as the tag. The drawer closes before instantiation, so it
	 * closes even if creation fails. A null name does nothing, and a missing class or failed
	 * construction is only logged.
	 */
	public void launchFragmentFromMenu(String fragName) {
		Fragment fr = null;

		if (fragName != null) {
			try {
				Class<?> fragClass = Class.forName(fragName);
				mDrawerLayout.closeDrawer(mDrawerList);
				mExitApp = false;
				fr = (Fragment)fragClass.newInstance();
				switchFragment(fr, fragName, true);
			} catch (Exception e) {
				CDLog.getLogger().log(Level.SEVERE, "Error attaching fragment from string : " + fragName, e);
			}
		}
	}
	
	public void closeDrawer(){
		mDrawerLayout.closeDrawer(mDrawerList);
	}
	
	/**
	 *  
	 * @param clickedMenu - MainMenuItem
	 * @param bPerformFragmentTransaction - passed on to switchFragment as addToBackStack
	 *  */  
	@Override
	public void switchViewFromMenu(final MainMenuItem clickedMenu, boolean bPerformFragmentTransaction) {
		
		// Every selection clears the pending exit, marks the screen as a parent screen and hides
		// search until a case below turns it back on.
		mExitApp = false;
		mIsParentFragment = true;
		mShowSearchMenuIcon = false;

		// LOGIN and REDEMPTION start their activity after mHandlerDelay while closeDrawer runs at
		// once, so the drawer animates shut before the new screen appears.
		if (clickedMenu.type == MainMenuItem.MenuType.LOGIN) {

			final Intent i = new Intent(this, CDApplication.LoginActivityClass);
			mDrawerHandler.removeCallbacksAndMessages(null);
			mDrawerHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					BaseDrawerFragmentActivity.this.startActivity(i);
				}
				
			}, mHandlerDelay);
			
			closeDrawer();
		} else if (clickedMenu.type == MainMenuItem.MenuType.EXTERNALAPPLINK) {
			// The external app, store and web link types start other apps and leave this
			// activity's fragments, title and drawer unchanged.
			launchExternalApp(clickedMenu.extraInfo);
		} else if (clickedMenu.type == MainMenuItem.MenuType.ONLINESTORE) {
		    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_OnlineStoreUrl)));
		    startActivity(myIntent);
		} else if (clickedMenu.type == MainMenuItem.MenuType.EXTERNALHTMLLINK) {		    	
		    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedMenu.extraInfo));
		    startActivity(myIntent);
		} else if (clickedMenu.type == MainMenuItem.MenuType.LAUNCHFRAGMENT)	{
			Bundle bu = new Bundle();
			bu.putString("mainMenuItemTitle", clickedMenu.title);
			
			// For LAUNCHFRAGMENT, extraInfo holds the fragment class name. The title is set even
			// when that launch fails.
			launchFragmentFromMenu(clickedMenu.extraInfo);
			getSupportActionBar().setTitle(clickedMenu.title);

		} else if (clickedMenu.type == MainMenuItem.MenuType.LIVE) {
			CDApplication.playLiveLinear(this);
			closeDrawer();
		} else if (clickedMenu.type == MainMenuItem.MenuType.REDEMPTION) {
			final Intent i = new Intent(this, CDApplication.RedemptionActivityClass);
			mDrawerHandler.removeCallbacksAndMessages(null);
			mDrawerHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				TrackingUtil.trackEvent(getContext(), BaseBroadcastEnums.EnumTrackingAction.NAVIGATE, BaseBroadcastEnums.EnumTrackingViewCategory.REDEMPTION);
					BaseDrawerFragmentActivity.this.startActivity(i);
				}
				
			}, mHandlerDelay);
			
			closeDrawer();
		} else {	

			// A fragment is looked up by the item's tag, so choosing the same item again can reuse
			// the fragment still attached under that tag.
			Fragment prevFrag = getFragmentManager().findFragmentByTag(clickedMenu.getTag());
			// An existing fragment of the right type is reused
			Fragment newFrag = prevFrag;
			getSupportActionBar().setTitle(clickedMenu.title);
			mLastReusedFragment = null;
			if (prevFrag != null) {				
				// Captures the reused fragment's title argument. A fragment without arguments
				// records an empty string, which still counts as reused.
				mLastReusedFragment = prevFrag.getArguments() != null ? prevFrag.getArguments().getString(getResources().getString(R.string.fragmentTitleResName)) : "";
			}

			Bundle bu;
			switch (clickedMenu.type) {
			case PLAYERPAGE:

				// A reused fragment's own arguments bundle is updated in place, so the new title
				// and page id reach it without calling setArguments.
				bu = (prevFrag != null ? prevFrag.getArguments() : null);

				if (bu == null) {
					bu = new Bundle();
				}
				
				bu.putString(getResources().getString(R.string.fragmentTitleResName), clickedMenu.title);
				bu.putInt("CD_pageId", clickedMenu.contextId);
				
				// A fragment of another class under the same tag is not reused; a new one carrying
				// the bundle takes its place.
				if (prevFrag == null || !(prevFrag instanceof StorefrontPageFragment)) 	{														
					CDLog.getLogger().log(Level.FINE, "Creating new Storefront fragment...");
					newFrag = new StorefrontPageFragment();
					newFrag.setArguments(bu);
				}
				
				mShowSearchMenuIcon = true;
				
				break;

			case BROWSE:

				bu = (prevFrag != null ? prevFrag.getArguments() : null);

				if (bu == null) {
					bu = new Bundle();
				}
								
				bu.putString(getResources().getString(R.string.fragmentTitleResName), clickedMenu.title);
				if (clickedMenu.contextId != null) {
					bu.putInt("CD_pageId", clickedMenu.contextId);
				}
				
				if (prevFrag == null || !(prevFrag instanceof BrowseListFragment)) {
					CDLog.getLogger().log(Level.FINE, "Creating new BrowseList fragment...");
					newFrag = new BrowseListFragment();
					newFrag.setArguments(bu);
				}
				
				// setMenuId is applied whether the browse fragment is new or reused.
				if (clickedMenu.contextId != null) {
					((BrowseListFragment)newFrag).setMenuId(clickedMenu.contextId);
				}
				
				break;
				
			case MYMOVIES:
				bu = (prevFrag != null ? prevFrag.getArguments() : null);

				if (bu == null) {
					bu = new Bundle();
				}				
				bu.putString(getResources().getString(R.string.fragmentTitleResName), clickedMenu.title);
								
				if (prevFrag == null || !(prevFrag instanceof LockerListFragment)) {
					CDLog.getLogger().log(Level.FINE, "Creating new MyMovies fragment...");
					newFrag = new LockerListFragment();
					newFrag.setArguments(bu);
				}				
				break;
				
			case DOWNLOADS:
				
				bu = (prevFrag != null ? prevFrag.getArguments() : null);

				if (bu == null) {
					bu = new Bundle();
				}				
				bu.putString(getResources().getString(R.string.fragmentTitleResName), clickedMenu.title);
								
				if (prevFrag == null || !(prevFrag instanceof DownloadsFragment))
				{				
					CDLog.getLogger().log(Level.FINE, "Creating new Downloads fragment...");
					newFrag = new DownloadsFragment();
					newFrag.setArguments(bu);
				}
				
				break;			
			// An existing SettingsFragment is reused as it is, with no argument changes.
			case SETTINGS:								
				if (prevFrag == null || !(prevFrag instanceof SettingsFragment)) {						
					newFrag = new SettingsFragment();
					bu = new Bundle();
					bu.putString(getResources().getString(R.string.fragmentTitleResName), clickedMenu.title);
					newFrag.setArguments(bu);
				}
				
				break;
			// WATCHLIST, QUEUE and WISHLIST always build a fresh fragment, so the newFrag !=
			// prevFrag check below clears mLastReusedFragment and the fragment gets a back-stack
			// entry.
			case WATCHLIST:
				newFrag = new WatchlistFragment();
				bu = new Bundle();
				bu.putString(getResources().getString(R.string.fragmentTitleResName), clickedMenu.title);
				newFrag.setArguments(bu);
				break;				
			case QUEUE:
				newFrag = new QueueListFragment();
				bu = new Bundle();
				bu.putString(getResources().getString(R.string.fragmentTitleResName), clickedMenu.title);
				newFrag.setArguments(bu);
				
				break;
			case DASH:
					try {
						// The dash class comes from the application and needs a no-argument
						// constructor. A prior fragment of that exact class is reused. If
						// construction fails, newFrag keeps prevFrag, which is null when none
						// existed, and the warning below is logged.
						Class<?> dashFrag = CDApplication.getCDApplication().getDashFragment();
						if(prevFrag == null || prevFrag.getClass() != dashFrag) {
							newFrag = (Fragment)dashFrag.newInstance();						
						}
						
						mShowSearchMenuIcon = true;
					} catch (Exception e) {
						CDLog.getLogger().log(Level.SEVERE, "Error initializing Dash fragment...", e);
					}
					
				break;
			case WISHLIST:
				bu = new Bundle();
				bu.putString(getResources().getString(R.string.fragmentTitleResName), clickedMenu.title);
				newFrag = new WishlistFragment();
				newFrag.setArguments(bu);
				break;
			// Other types keep newFrag equal to prevFrag, so they proceed only if a fragment
			// already exists under their tag.
			default:
				break;
			}
						
			if (newFrag != null) {	
				
				mDrawerLayout.closeDrawer(mDrawerList);
				mExitApp = false;

				Bundle menuActionBundle = new Bundle();
				menuActionBundle.putString("mainMenuItemTitle", clickedMenu.title);
				// Must be set before switchFragment, which compares this item's title with the
				// reused fragment's title.
				mCurrentMenuItem = clickedMenu;				
		
				TrackingUtil.trackNavigateByPage(getApplicationContext(), BaseBroadcastEnums.EnumTrackingViewCategory.MENU, clickedMenu.type.toString());
			
				// A newly built fragment is not a reuse, so switchFragment adds a back-stack entry
				// and skips refreshing.
				if (newFrag != prevFrag) {
					mLastReusedFragment = null;
				}
				//Perform fragment transition
				switchFragment(newFrag, clickedMenu.getTag(), bPerformFragmentTransaction);			
			}
			else {
				CDLog.getLogger().log(Level.WARNING, "Unknown fragment type!!!!!");
			}
		}
		
	}

	public void switchFragment(Fragment fragment, String tag)	
	{
		switchFragment(fragment, tag, true);
	}
	
	/**
	 * Sets the action bar options for the incoming fragment, then builds one transaction. It
	 * removes the previously shown fragment when its tag differs, removes any other attached
	 * fragment holding the target tag, refreshes and removes a reused IRefreshable, and adds the
	 * fragment to the content frame. A back-stack entry is added only while mLastReusedFragment is
	 * null.
	 */
	public void switchFragment(Fragment fragment, String tag, boolean addToBackStack)
	{
		updateOptionsForFragment(fragment);		
		
		FragmentManager fragmentManager = getFragmentManager();
		
        FragmentTransaction ft = fragmentManager.beginTransaction();

        //Remove the last fragment first if it is different.
        if (mLastFragmentShown != null && !mLastFragmentShown.equals(tag)) {
        	Fragment lastFrag = getFragmentManager().findFragmentByTag(mLastFragmentShown);
			if (lastFrag != null) {
				ft.remove(lastFrag);
			}
		}
        // Keeps a single fragment attached under each tag, so later findFragmentByTag lookups by
        // menu tag find the one just added.
        Fragment sameTagFrag = fragmentManager.findFragmentByTag(tag);
        if (sameTagFrag != null && sameTagFrag != fragment && sameTagFrag.isAdded()) {
        	ft.remove(sameTagFrag);
        }

        // Only a fragment that switchViewFromMenu reused is refreshed, because only then is
        // mLastReusedFragment non-null.
        if ( fragment instanceof IRefreshable && mLastReusedFragment != null ) {
        	
			//Downloads and locker lists always refresh; others refresh only when the title changed.
        	if (fragment instanceof DownloadsFragment || fragment instanceof LockerListFragment) {
        		((IRefreshable) fragment).refresh();
        	} else {
        		// The stored title is compared with the clicked item's title. Reusing the browse
        		// fragment for a different category title reloads its data, while the same title
        		// only scrolls back to the top.
        		if (!mLastReusedFragment.equals(mCurrentMenuItem.title)) {
	            	((IRefreshable) fragment).refresh();
	            } else {	            	
	            	if (fragment instanceof StorefrontPageFragment) {
	            		((StorefrontPageFragment)fragment).scrollToTop();	            		
	            	} else if (fragment instanceof BrowseListFragment) {
	            		((BrowseListFragment)fragment).scrollToTop();
	            	}
	            }
        	}

        	// The reused fragment is removed in the same transaction and added again below, which
        	// re-attaches it to the content frame.
        	ft.remove(fragment);
        }
        
        if(mLastReusedFragment == null) {
        	ft.addToBackStack(tag);
        }

        // Recorded so the next switch to a different tag removes this fragment.
        mLastFragmentShown = tag;        
      
        ft.add(R.id.content_frame, fragment, tag);
		ft.commit();
	}
	
	/**
	 * Replaces the content frame's fragment with frag and pushes it on mFragmentStack. Unlike
	 * switchFragment, it uses no tag and no back stack, and leaves mLastFragmentShown and the
	 * action bar options unchanged.
	 */
	public void performTransaction(Fragment frag){
		FragmentManager fragmentManager = getFragmentManager();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content_frame, mFragmentStack.push(frag));
		ft.commit();
	}

	/**
	 * Fragments implementing IActionBarOptions decide refresh and sort visibility; any other
	 * fragment hides both.
	 */
	private void updateOptionsForFragment(Fragment fragment) {
		if (fragment instanceof IActionBarOptions)
		{
			CDLog.getLogger().log(Level.FINE,"Switching to a IActionbarOptions fragment.  Setting up the action bar options...");
			IActionBarOptions optionsFragment = (IActionBarOptions)fragment;
			toggleRefreshOption( optionsFragment.canRefresh() );
			setSortVisibility(optionsFragment.canSort(), optionsFragment.hidePurchaseSort());
		}
		else
		{
			toggleRefreshOption(false);
			setSortVisibility(false, false);
		}
	}
	
	/**
	 * State changes and the menu is invalidated only when visibility actually flips, so repeated
	 * calls with the same value do nothing.
	 */
	private void toggleRefreshOption(boolean canRefresh) {
		if ( canRefresh && !_refreshButtonVisible ) {
			setRefreshEnabled(true);
			setRefreshVisible(true);
			invalidateOptionsMenu();
		}
		else if ( !canRefresh && _refreshButtonVisible ){
			setRefreshEnabled(false);
			setRefreshVisible(false);
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * For screens opened from inside a menu fragment. Clearing mIsParentFragment makes the next
	 * Back return to SettingsFragment.
	 */
	public void replaceParentFragment(Fragment fr, String frTag) {
	
		mIsParentFragment = false;	
		CDLog.getLogger().log(Level.FINE, "Switching invoked from one of the MainMenuItems Fragments, NOT by clicking on MainMenuItems ");
		switchFragment(fr, frTag, true);							
	}
	
	/*
	 * Option menu management for fragments
	 */
	protected boolean _refreshButtonEnabled = false;
	protected boolean _refreshButtonVisible = false;
	
	
	public void setRefreshEnabled(boolean isEnabled) {
		_refreshButtonEnabled = isEnabled;
	}
	public void setRefreshVisible(boolean isVisible) {
		_refreshButtonVisible = isVisible;
	}
	
	public void refresh() {
		// Asks the fragment under the current menu item's tag to reload. Nothing happens before
		// the first fragment-backed menu navigation, or when that fragment lacks
		// IActionBarOptions.
		Fragment fragment = getCurrentFragment();
		
		if(fragment != null && fragment instanceof IActionBarOptions) {
			((IActionBarOptions) fragment).refreshData();
		}
	}
	
	protected Fragment getCurrentFragment() {
		return mCurrentMenuItem != null ? getFragmentManager().findFragmentByTag(mCurrentMenuItem.getTag()) : null;
	}
		
	public void sort(EntitlementRequestHelper.EntitlementSortType sortBy) {
		if (mCurrentMenuItem != null) {
			// Unlike refresh, this targets whatever fragment occupies the content frame by id, but
			// it still requires a menu item to have been chosen.
			Fragment f =  getFragmentManager().findFragmentById(R.id.content_frame);
			if (f != null && f instanceof IActionBarOptions) {
				((IActionBarOptions)f).sortData(sortBy);
			}
		}
	}
	
	public void setSortVisibility(boolean sortButtonVisible, boolean hidePurchaseSort) {
		mSortButtonVisible = sortButtonVisible;
		mHidePurchaseSortOptions = hidePurchaseSort;
		// Invalidating makes the options menu be rebuilt with the new flags.
		invalidateOptionsMenu();
	}
	
	@Override
	public int getCurrentDownloads() {
		return mTotalDownloads;
	}

	@Override
	public Context getMenuContext() {
		return this;
	}
    private CharSequence mTitle;
         
    @Override
    public void setTitle(CharSequence title) {
        // Kept and sent to the support action bar rather than the platform title.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }
 
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's indicator into line with the drawer's restored open or closed state
        // once creation finishes.
        mDrawerToggle.syncState();
    }
 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // The toggle must see configuration changes to keep its indicator correct.
	    mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		
		// On a parent screen, Back takes two presses: the first opens the drawer and shows a
		// toast, and the second, with the drawer open, finishes the activity. On a child screen,
		// it shows a fresh SettingsFragment under the tag SETTINGS.
		if (mIsParentFragment) {

			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				finish();
				
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
				mExitApp = true;
				
				((CDApplication)getApplication()).showToastMessageShort(R.string.click_back_to_exit);
			}
		} else {
			// replacement fragment gets finished -> parent fragment appears			
			Fragment settingsFr = new SettingsFragment();			
			mIsParentFragment = true;
			switchFragment(settingsFr, "SETTINGS"); // settings is parent fragment
		}
	}	

	@Override
	public boolean onTouch(View v,  MotionEvent event)	{
		
		// Any touch on the drawer layout cancels the pending exit. Returning false lets the touch
		// continue to normal handling.
		mExitApp = false;
		return false;
	}
	
	private MenuItem mMenuItem;

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
		// check if there should be
		// search menu item displayed
		// in ActionBar

		if (mShowSearchMenuIcon || (mCurrentMenuItem != null && mCurrentMenuItem.type == MainMenuItem.MenuType.PLAYERPAGE)) {

			mMenuItem = menu.findItem(R.id.search_menu_item);
			boolean allowSearchOption = CDApplication.getCDApplication().getInstance().getAllowBrowseSearch();    
			
			if (allowSearchOption) {    			
				mMenuItem.setVisible(true);    			
			}
			
			mMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					
					startSearchActivity();					

					return true;
				}
				
			});
			
		}

	    return true;
    }
	
	public void startSearchActivity() {
		// Tracks the navigation, then opens the search activity class configured on the
		// application.
		TrackingUtil.trackEvent(this, BaseBroadcastEnums.EnumTrackingAction.NAVIGATE, BaseBroadcastEnums.EnumTrackingViewCategory.SEARCH);
		
		// start search activity
		Intent i = new Intent(this, CDApplication.SearchActivityClass);

		i.putExtra("parent", LOG_TAG);
		
		startActivity(i);
	}
	
	@Override
	public String getTrackingScreen() {
		// Tracking reports this screen under the MENU category.
		return BaseBroadcastEnums.EnumTrackingViewCategory.MENU.toString();
	}	
}

/*
 * Builds the settings menu as a list whose rows depend on application settings, string resources
 * and SDK level, and opens the matching page when a row is tapped. onCreateView inflates the
 * layout, places About in the detail pane on large screens at first creation, and adds a version
 * child fragment. onActivityCreated then calls createSettingsList, which fills settings_data and
 * attaches the adapter and click listener. A tap finds the page by comparing the row title with
 * the stored title fields and logs a tracking event. It then either swaps the parent fragment on
 * small screens or replaces the detail container, with a back stack entry, on large ones.
 */
package app.tordavia.shared.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.activities.BaseDrawerFragmentActivity;
import app.tordavia.shared.broadcast.models.BaseBroadcastEnums;
import app.tordavia.shared.broadcast.tracking.TrackingUtil;
import app.tordavia.shared.util.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SettingsFragment extends BaseListFragment {

    public String LOG_TAG = SettingsFragment.class.getSimpleName();

    /**
     * Page fragment built by the most recent tap, then handed to the activity or placed in the
     * detail container.
     */
    private Fragment fragment;
    /**
     * Rows in display order, rebuilt by createSettingsList; both the adapter and the click handler
     * index into it by row position, so they must see the same array.
     */
    Settings settings_data [];
    /**
     * Position of the highlighted row, or -1 when none; it is static, so every instance of this
     * class shares the value and it outlives a single fragment.
     */
    private static int save = -1;
    
    /**
     * Row titles loaded in createSettingsList; the click handler identifies a page by comparing
     * the tapped row's title against these same String objects.
     */
    private String mAbout;
    private String mDownloadSettings;
    private String mPlaybackSettings;
    private String mDeviceRegistration;
    private String mUvSettings; 
    private String mCustomSupportTitle;
    private String mFaq;
    private String mTermsOfUse;
    private String mPrivacyPolicy;
    private String mAdvancedCC;
    private String mParentalControls;
    /**
     * Tracking page names indexed by the click branches in field order, not list order: Playback
     * is second in the list but logs trackingIds[2].
     */
    private static final String trackingIds[] = {"ABOUT", "DOWNLOAD", "PLAYBACK", "DEVICE", "UV", "SUPPORT", "FAQ", 
        "TOU", "PRIVACY", "CC","PARENTAL"} ;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        
        // On large screens the detail pane starts with About in frag_container, unless the
        // system restores the panes itself.
        if(isScreenLarge() && savedInstanceState == null) 
        {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            SettingsAboutFragment f = new SettingsAboutFragment();
            ft.add(R.id.frag_container, f);
            ft.commit();
        }

        // show only if url_About does exist.
        if((getString(R.string.url_About) !=null)
                &&(!getString(R.string.url_About).isEmpty())
                && getChildFragmentManager().findFragmentById(R.id.fragmentVersionContainer) == null) {
            // The findFragmentById check above keeps a second VersionFragment from being added
            // when one is already in the container.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            VersionFragment f = new VersionFragment();
            ft.add(R.id.fragmentVersionContainer, f);
            ft.commit();
        }
        
        getActionBar().setTitle(R.string.main_menu_settings);
        return rootView;
    }

    /**
     * Casts the host activity, so this fragment works only inside an ActionBarActivity; any other
     * host throws ClassCastException.
     */
    public ActionBar getActionBar(){
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Set the list navigation in the action bar
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        
        // Runs after the view exists because it attaches the adapter to getListView() and needs
        // getActivity() for system services.
        createSettingsList();
    }
    
    /**
     * Adds About and Playback first, then the optional rows in a fixed order. For example, with
     * downloads allowed, no authentication key, no parental controls and only a support URL, the
     * rows are About, Playback, Download, Support.
     */
    public void createSettingsList() {
        mAbout = getString(R.string.settings_about_title); 
        mDownloadSettings = getString(R.string.settings_download_title); 
        mPlaybackSettings = getString(R.string.settings_playback_title);
        mDeviceRegistration = getString(R.string.settings_device_title);
        mUvSettings = getString(R.string.settings_uv_title);
        mCustomSupportTitle = getString(R.string.settings_customer_support_title);
        mFaq = getString(R.string.settings_faq_title);
        mTermsOfUse = getString(R.string.settings_terms_of_use_title);
        mPrivacyPolicy = getString(R.string.settings_privacy_policy_title);
        mAdvancedCC = getString(R.string.settings_AdvancedClosedCaptions_title);
        mParentalControls = getString(R.string.parentalControlsTitle);
        
        List<Settings> settings_data_list = new ArrayList<>();
        
        final ConnectivityManager connection = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        
        settings_data_list.add(new Settings(mAbout));
        settings_data_list.add(new Settings(mPlaybackSettings));
        
        if (ApplicationSettings.getAllowDownloading()) {
			settings_data_list.add(new Settings(mDownloadSettings));
        }
        
        // The advanced captions row needs all three: the app opts in, the device runs below KitKat
        // (API 19), and the title string is non-empty.
        if (ApplicationSettings.usesPreKitKatACC()
        	&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
        	&& !Utils.isNullOrEmpty(getString(R.string.settings_AdvancedClosedCaptions_title)))
        	{ settings_data_list.add(new Settings(this.mAdvancedCC)); }
        
        // Device and UV rows need a stored authentication key; the UV row also needs both the
        // client-implementer flag and the domain-join flag.
        if(ApplicationSettings.getUserAuthInfo().getAuthenticationKey() != null) { 
        	settings_data_list.add(new Settings(mDeviceRegistration));
        	if(ApplicationSettings.getIsClientImplementerApp() && ApplicationSettings.getAllowUVDomainJoinFromSettings()) {
                settings_data_list.add(new Settings(mUvSettings));
        	}
		}
        
        if(ApplicationSettings.getShowParentalControls()) {
        	settings_data_list.add(new Settings(mParentalControls));
        }
        
        // The support row shows if any one of the support URL, email or paragraph resources is
        // non-empty.
        if((!Utils.isNullOrEmpty(getString(R.string.url_CustomerSupport))) ||
                (!Utils.isNullOrEmpty(getString(R.string.settings_customer_email_address))) ||
                (!Utils.isNullOrEmpty(getString(R.string.settingsCustomerSupportParagraph)))){
            settings_data_list.add(new Settings(mCustomSupportTitle));
        }
        
        // FAQ, Terms and Privacy rows each appear only when their URL resource is non-empty, the
        // same resource their web view fragment loads.
        if(!Utils.isNullOrEmpty(getString(R.string.url_FAQ))) {
            settings_data_list.add(new Settings(mFaq));
        }
        
        if(!Utils.isNullOrEmpty(getString(R.string.url_TermsOfUse))) {
            settings_data_list.add(new Settings(mTermsOfUse));
        }
        
        if(!Utils.isNullOrEmpty(getString(R.string.url_PrivacyPolicy))) {
            settings_data_list.add(new Settings(mPrivacyPolicy));
        } 

        // The array is sized exactly to the list, and its index is the row position the listener
        // receives.
        settings_data = settings_data_list.toArray(new Settings [settings_data_list.size()]);
        
        ListView lv = getListView();
        SettingsListArrayAdapter adapter = new SettingsListArrayAdapter(getActivity(), R.layout.row_settings, settings_data);
        lv.setAdapter(adapter);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int postion, long id){
            
                // Highlights the tapped row and resets the previously saved one unless it is the
                // same row or no longer on screen (children are the visible rows only).
                view.setBackgroundResource(R.drawable.browsemenucellbgselected);
                // With save 5 and the first visible row at 3 this reads child 2; with save -1 the
                // index is negative and getChildAt returns null.
                View saved = parent.getChildAt(save - parent.getFirstVisiblePosition());
                if(save != -1 && save != postion && saved != null)
                    saved.setBackgroundResource(R.drawable.browsemenucellbg);
                save = postion;
                String page = null;
                // String.toString returns the string itself, so this is the very object stored in
                // one of the title fields, and the == checks below compare references.
                String whichSettingsPage = settings_data[postion].title.toString();
                if(whichSettingsPage == mAbout) {
                    fragment = new SettingsAboutFragment();
                    page = trackingIds[0];
                }
                else if(whichSettingsPage == mDownloadSettings) {
                    fragment = new SettingsDownloadFragment();
                    page = trackingIds[1];
                }
                else if(whichSettingsPage == mPlaybackSettings) {
                	fragment = new SettingsPlaybackFragment();
                	page = trackingIds[2];
                }
                else if(whichSettingsPage == mDeviceRegistration) {
                	fragment = new SettingsDeviceFragment();
                	page = trackingIds[3];
                }
                else if(whichSettingsPage == mUvSettings) {
                	fragment = new SettingsUVFragment();
                	page = trackingIds[4];
                }
                else if(whichSettingsPage == mCustomSupportTitle) {
                	fragment = new SettingsCustomerSupportFragment();
                	page = trackingIds[5];
                }
                else if(whichSettingsPage == mFaq) {
                	fragment = new SettingsFaqFragment();
                	page = trackingIds[6];
                }
                else if(whichSettingsPage == mTermsOfUse) {
                	fragment = new SettingsTermsOfUseFragment();
                	page = trackingIds[7];
                }
                else if(whichSettingsPage == mPrivacyPolicy) {
                	fragment = new SettingsPrivacyPolicyFragment();
                	page = trackingIds[8];
                }
                else if(whichSettingsPage == mAdvancedCC) {
                	fragment = new SettingsAdvancedClosedCaptionsPrefFragment();
                	page = trackingIds[9];
                }
                else if(whichSettingsPage == mParentalControls) {
                    fragment = new SettingsParentalControlsFragment();
                    page = trackingIds[10];
                }
                // Requires the host to be a BaseDrawerFragmentActivity, or the cast throws.
                BaseDrawerFragmentActivity activity = (BaseDrawerFragmentActivity)getActivity();
                // Logs the SETTINGS category with the page name chosen by the matching branch.
                TrackingUtil.trackNavigateByPage(getContext().getApplicationContext(), BaseBroadcastEnums.EnumTrackingViewCategory.SETTINGS, page);
                // Uses the activity's own screen-size check rather than this fragment's
                // isScreenLarge.
                if(! activity.isScreenLarge()) {
                    // On small screens the page replaces this list, so the action bar title is
                    // switched to the tapped row's title.
                    activity.replaceParentFragment(fragment, "settingsFragment");
                    getActionBar().setTitle(whichSettingsPage);
                } 
                else
                {
                    // On large screens the page fills the detail pane beside the list, and the
                    // back stack entry lets Back restore the previous pane.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.frag_container, fragment);
                    ft.addToBackStack("settingsFragment");
                    ft.commit();
                }
              }            
         });
    }
    
    /**
     * Masks screenLayout down to its size bits. A device reporting SCREENLAYOUT_SIZE_XLARGE
     * returns true, while NORMAL returns false.
     */
    public boolean isScreenLarge() {
        final int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
    
    /**
     * Data for one row: only the title, which is both displayed and used to pick the page.
     */
    public class Settings{
        public String title;        
        public Settings(){}
        public Settings(String title){
            this.title = title;
        }
    }
    
    /**
     * Adapter over the settings array that inflates layoutResourceId for each row and shows its
     * title.
     */
    public class SettingsListArrayAdapter extends ArrayAdapter<Settings> {
        
        Context context; 
        int layoutResourceId;    
        Settings data[] = null;
        
        public SettingsListArrayAdapter(Context context, int layoutResourceId, Settings[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given. A newly inflated row caches its TextView in a holder
            // stored as the tag, so a recycled row skips findViewById.
            View row = convertView;
            SettingsHolder holder = null;
             
            if(row == null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                 
                holder = new SettingsHolder();
                holder.txtTitle = (TextView)row.findViewById(R.id.row_settings_title);
                
                row.setTag(holder);
            }
            else
            {
                holder = (SettingsHolder)row.getTag();
            }
             
            Settings settings_data = data[position];
            holder.txtTitle.setText(settings_data.title);
            
            return row;
        }
         
        public class SettingsHolder
        {
            TextView txtTitle;
        } 
    }
    
    public static LinearLayout _drawerHeaderlistLayout;
}

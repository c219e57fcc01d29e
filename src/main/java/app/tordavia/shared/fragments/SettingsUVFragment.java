/*
 * Shows either a link or an unlink control for the UV account, chosen from the stored domain-join
 * result. onCreateView looks up the two buttons, the account text and the two containers.
 * onActivityCreated uses them, so it depends on onCreateView having run first. The account text is
 * the subtitle resource with its asterisks replaced by the stored user name. Each button opens a
 * progress dialog carrying its linking or unlinking message.
 */
package app.tordavia.shared.fragments;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.R;

public class SettingsUVFragment extends BaseFragment {
    
    public String LOG_TAG = SettingsUVFragment.class.getSimpleName();
    
    private Button _buttonLinkToUV;
    private Button _buttonUnlinkFromUV;
    private TextView _linkedAccountTxt;
    /**
     * Containers holding the link and unlink controls; exactly one of them is visible at a time.
     */
    private LinearLayout _linkView, _unlinkView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_uv, container, false);  
        _buttonLinkToUV = (Button)rootView.findViewById(R.id.buttonLinkToUV);
        _buttonUnlinkFromUV = (Button)rootView.findViewById(R.id.buttonUnlinkFromUV);
        _linkedAccountTxt = (TextView)rootView.findViewById(R.id.accountLinkedTxt);
        _linkView = (LinearLayout)rootView.findViewById(R.id.linkView);
        _unlinkView = (LinearLayout)rootView.findViewById(R.id.unlinkView);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);    
        
        // Set the list navigation in the action bar
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
         // See which button set (link/unlink) to show
        if(mApplicationSettings.getUserAuthInfo().getJoinUVDomainWasSuccessful()){
            _unlinkView.setVisibility(View.VISIBLE);
            _linkView.setVisibility(View.GONE);
        }
        else {
            _linkView.setVisibility(View.VISIBLE);
            _unlinkView.setVisibility(View.GONE);
        }
        // String.replace swaps every asterisk, so a subtitle such as "Linked as *" with user name
        // viewer1 becomes "Linked as viewer1".
        _linkedAccountTxt.setText(getString(R.string.settings_unlink_uv_subtitle).replace("*", mApplicationSettings.getUserAuthInfo().getUserName()));
        // Listener for Unlink Button
        _buttonUnlinkFromUV.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // Shows the unlinking message in a progress dialog opened on the host activity.
                showProgressDialog(getActivity(), null, getString(R.string.unlinking_from_uv), false, null, false);
            }
        });
        // Listener for Link Button
        _buttonLinkToUV.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // Shows the linking message in a progress dialog opened on the host activity.
                showProgressDialog(getActivity(), null, getString(R.string.linking_to_uv), false, null, false);
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume(); 
    }
}

/*
 * Shows the app version and doubles as a hidden log-level switch: touch events on the version text
 * are counted, and set counts raise or lower the application's log level.
 */
package app.tordavia.shared.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;

/**
 * The Version fragment.
 */
public class VersionFragment extends BaseFragment implements View.OnTouchListener {

    private TextView mVersionNumber;
    private View versionRootView;
    /**
     * Reset to zero on each resume.
     */
    private int debugCnt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = this.versionRootView = inflater.inflate(R.layout.fragment_version, container, false);
        mVersionNumber = (TextView) versionRootView.findViewById(R.id.versionNumber);
        mVersionNumber.setOnTouchListener(this);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here because mApplicationSettings is read only once the activity is created.
        mVersionNumber.setText(mApplicationSettings.getAppVersion());
    }

    @Override
    public void onResume() {
        super.onResume();
        debugCnt = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch event is counted, not just each tap. The 5th sets DEBUG, the 10th VERBOSE
        // and the 15th INFO; later events change nothing until the next resume.
        debugCnt++;
        if(debugCnt == 5){
            ((CDApplication)getActivity().getApplication()).updateCDLogLevel(Log.DEBUG);
        }else if(debugCnt == 10){
            ((CDApplication)getActivity().getApplication()).updateCDLogLevel(Log.VERBOSE);
        }
        else if(debugCnt == 15){
            ((CDApplication)getActivity().getApplication()).updateCDLogLevel(Log.INFO);
        }

        // Returning false leaves the event unconsumed.
        return false;
    }
}

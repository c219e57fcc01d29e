// Stand-in for the Cast Companion Library's VideoCastControllerActivity (no registry here serves the
// library): the full-screen cast controller. It hosts a VideoCastControllerFragment (made by
// newControllerFragment, which subclasses may override) and shows what the fragment tells it.
package com.google.sample.castcompanionlibrary.cast.player;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VideoCastControllerActivity extends ActionBarActivity implements IVideoCastController {
    private TextView mLine2;
    private View mClosedCaptionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mLine2 = new TextView(this);
        mClosedCaptionButton = new TextView(this);
        ((TextView) mClosedCaptionButton).setText("CC");
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(mLine2);
        root.addView(mClosedCaptionButton);
        root.addView(container);
        setContentView(root);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(container.getId(), newControllerFragment(getIntent().getExtras()))
                    .commit();
        }
    }

    /** The fragment this screen hosts, made from the screen's intent extras. */
    protected VideoCastControllerFragment newControllerFragment(Bundle extras) {
        VideoCastControllerFragment fragment = new VideoCastControllerFragment();
        fragment.setArguments(VideoCastControllerFragment.arguments(extras));
        return fragment;
    }

    @Override
    public void updateClosedCaption(int status) {
        mClosedCaptionButton.setVisibility(status == VideoCastController.CC_HIDDEN ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLine2(String text) {
        mLine2.setText(text);
    }

    @Override
    public void closeActivity() {
        finish();
    }
}

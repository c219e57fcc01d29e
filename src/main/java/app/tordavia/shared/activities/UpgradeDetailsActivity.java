/*
 * Shows an app upgrade prompt whose content is chosen by UpgradeDetailsPresenter, which is built
 * from the launching intent. The presenter calls the view methods to set the message, reveal the
 * continue button, the don't-show-again box, a full-screen image or the app logo. The activity
 * sends checkbox changes, continue taps and upgrade taps back to the presenter. Continuing also
 * closes the screen; upgrading leaves it open.
 */
package app.tordavia.shared.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tordavia.shared.R;
import app.tordavia.shared.presenters.UpgradeDetailsPresenter;

public class UpgradeDetailsActivity extends BaseActivity implements UpgradeDetailsPresenter.IUpgradeDetailsView {
    private UpgradeDetailsPresenter mPresenter;
    private TextView mUpgradeMessageTextView;
    private Button mContinueButton;
    private CheckBox mDontShowAgain;
    private LinearLayout mDontShowAgainContainer;
    private Button mUpgradeButton;
    private ImageView mFullScreenImage;
    private RelativeLayout mAppLogoContainer;
    private ImageView mAppLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_upgrade_detail);

        this.mUpgradeMessageTextView = (TextView) findViewById(R.id.upgrade_message_text);
        this.mContinueButton = (Button) findViewById(R.id.continue_button);
        this.mDontShowAgain = (CheckBox) findViewById(R.id.dont_show_again);
        this.mDontShowAgainContainer = (LinearLayout) findViewById(R.id.dont_show_again_container);
        this.mUpgradeButton = (Button) findViewById(R.id.upgrade_button);
        this.mAppLogo = (ImageView) findViewById(R.id.upgrade_app_logo);
        this.mFullScreenImage = (ImageView) findViewById(R.id.full_screen_background);
        this.mAppLogoContainer = (RelativeLayout) findViewById(R.id.app_logo_container);

        // The view callbacks below use these fields, so every view is looked up before the
        // presenter is created and started.
        this.mPresenter = new UpgradeDetailsPresenter(this, this.getIntent());
        this.mPresenter.onCreate(savedInstanceState);

        mDontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle of the checkbox is saved through the presenter right away, not on
                // exit.
                mPresenter.updateSkipAlertPreference(isChecked);
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The presenter is told first, then finish closes this screen.
                mPresenter.continueWithoutUpgrading();
                finish();
            }
        });

        mUpgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike continue, this does not finish the activity; an upgrade error is reported
                // back through onUpgradeError.
                mPresenter.initiateUpgrade();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mPresenter.onResume();
    }

    @Override
    public void showContinueWithVersion() {
        this.mContinueButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRemindMeLater(boolean remindMeLater) {
        // The whole don't-show-again container is shown or removed, not just the checkbox.
        this.mDontShowAgainContainer.setVisibility(remindMeLater? View.VISIBLE: View.GONE);
    }

    @Override
    public void onUpgradeError() {
        // Any upgrade failure shows the same generic error message.
        Toast.makeText(this, this.getResources().getString(R.string.error_unexpected), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showUpgradeMessaging(String upgradeMessage) {
        this.mUpgradeMessageTextView.setText(upgradeMessage);
    }

    @Override
    public void showFullScreenImage(int fullScreenImageId) {
        this.mFullScreenImage.setVisibility(View.VISIBLE);
        this.mFullScreenImage.setImageResource(fullScreenImageId);
    }

    @Override
    public void showAppLogo(int logo) {
        this.mAppLogoContainer.setVisibility(View.VISIBLE);
        this.mAppLogo.setImageResource(logo);
    }
}

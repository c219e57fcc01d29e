/*
 * Shows an offline screen until a reconnection callback closes it. Touches on either the try-again
 * image or its text go to a single OfflineOnTouchListener, which reports through a delegate that
 * finishes the activity. onDestroy detaches the listener from both views.
 */
package app.tordavia.shared.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.delegates.ReconnectionDelegate;
import app.tordavia.shared.listeners.OfflineOnTouchListener;

public class OfflineActivity extends BaseActivity {

	ImageView _tryagainBtn;
	TextView _tryagainText;
	OfflineOnTouchListener mOfflineListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline);

		ReconnectionDelegate reconnectionDelegate = new ReconnectionDelegate() {
			@Override
			public void onReconnection(boolean isConnected) {
				// Finishes whatever isConnected reports, which returns the user to the screen
				// underneath.
				finish();
			}
		};
		LinearLayout offlineLayout = (LinearLayout) findViewById(R.id.offline);
		// The same listener instance is shared by both tappable views, so tapping either one
		// triggers the same retry.
		mOfflineListener = new OfflineOnTouchListener(reconnectionDelegate, offlineLayout);
		
		// Make "tap to try again" into a button.
		_tryagainBtn = (ImageView) findViewById(R.id.tryagain);
		_tryagainText = (TextView) findViewById(R.id.tryagaintext);
		
		_tryagainText.setOnTouchListener(mOfflineListener);
		_tryagainBtn.setOnTouchListener(mOfflineListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Detaching the shared listener means the views no longer hold a reference to it or to its
		// delegate after teardown.
		_tryagainText.setOnTouchListener(null);
		_tryagainBtn.setOnTouchListener(null);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up or home button closes the screen just as a reconnection does.
			case android.R.id.home: {
				finish();
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}
}

/*
 * Touch handler for the try-again control of an offline layout. Pressing grays the icon and its
 * text. Releasing checks for a network connection and reports the result to a reconnection
 * delegate, and restores the error text color when still offline. It holds the text view so both
 * change together.
 */
package app.tordavia.shared.listeners;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.delegates.ReconnectionDelegate;

import sdk.tordavia.common.utilities.DataConnectionManager;

public class OfflineOnTouchListener implements View.OnTouchListener
{
	private ImageView mTryagainBtn;
	private TextView mRetryTxt;
	private ReconnectionDelegate mDelegate;

	public OfflineOnTouchListener(ReconnectionDelegate delegate, LinearLayout offlineLayout)
	{
		this.mDelegate = delegate;
		mTryagainBtn = (ImageView)offlineLayout.findViewById(R.id.tryagain);
		mRetryTxt = (TextView)offlineLayout.findViewById(R.id.tryagaintext);
		// Only the image is registered, so touches on the text view never reach this handler.
		mTryagainBtn.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mTryagainBtn.setColorFilter(v.getResources().getColor(R.color.alpha_gray), PorterDuff.Mode.SRC_ATOP);
				mRetryTxt.setTextColor( v.getResources().getColor(R.color.alpha_gray));
				v.invalidate();
				break;

			case MotionEvent.ACTION_UP:
				// Clicks stay disabled while the network check and the delegate call run, and are
				// re-enabled afterwards on both outcomes.
				allowClick(false);
				mTryagainBtn.setColorFilter(v.getResources().getColor(R.color.alpha_gray), PorterDuff.Mode.SRC_ATOP);
				mRetryTxt.setTextColor( v.getResources().getColor(R.color.alpha_gray));
				v.invalidate();
				// With a connection the gray tint is left in place; only the offline branch
				// restores the error look.
				if(DataConnectionManager.isNetworkAvailable(CDApplication.getCDApplication()))
					mDelegate.onReconnection(true);
				else
				{
					mDelegate.onReconnection(false);
					mTryagainBtn.clearColorFilter();
					mRetryTxt.setTextColor(v.getResources().getColor(R.color.error_large));
					v.invalidate();
				}
				allowClick(true);
				break;

			// A cancelled gesture resets to the error look without calling the delegate.
			case MotionEvent.ACTION_CANCEL:
				mTryagainBtn.clearColorFilter();
				mRetryTxt.setTextColor(v.getResources().getColor(R.color.error_large));
				v.invalidate();
				allowClick(true);
				break;
		}

		// Returning true consumes every event, including moves, so the image's normal click
		// handling never runs.
		return true;
	}

	public void allowClick(boolean isAllowed)
	{
		mTryagainBtn.setClickable(isAllowed);
		mTryagainBtn.setEnabled(isAllowed);
		mRetryTxt.setClickable(isAllowed);
		mRetryTxt.setEnabled(isAllowed);
	}
}

/*
 * Shows order verification as a floating, dimmed window instead of a full screen. applyDialogStyle
 * runs before super.onCreate, so the window feature request comes before any content is set.
 */
package app.tordavia.shared.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import app.tordavia.shared.R;

public class OrderVerificationActivityDialog extends OrderVerificationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		applyDialogStyle();
		super.onCreate(savedInstanceState);
	}

	public void applyDialogStyle() {
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
	    // With FLAG_DIM_BEHIND set, the dimAmount of 0.5 below darkens the screen behind the
	    // window by half.
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    WindowManager.LayoutParams params = this.getWindow().getAttributes();
	    params.height = WindowManager.LayoutParams.MATCH_PARENT;
	    params.alpha = 1.0f;
	    params.dimAmount = 0.5f;
	    
	    DisplayMetrics metrics = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    TypedValue outValue = new TypedValue();
	    // The dimension is read as a raw float fraction of the screen width. For example, a value
	    // of 0.8 on a 1080-pixel-wide display gives (int)(1080 * 0.8) = 864 pixels.
	    this.getResources().getValue(R.dimen.episodic_dialog_min_width_major, outValue, true);
	    float width = outValue.getFloat();
	    params.width = (int)(metrics.widthPixels * width);	    
	}
}

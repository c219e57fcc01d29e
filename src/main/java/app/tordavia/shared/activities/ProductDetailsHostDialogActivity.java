/*
 * Shows the product details host as a dimmed, full-height floating window whose width is a
 * fraction of the screen width read from a dimension resource. The window is styled in onCreate
 * before the superclass sets up its content.
 */
package app.tordavia.shared.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import app.tordavia.shared.R;

public class ProductDetailsHostDialogActivity extends ProductDetailsHostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because requestWindowFeature must be called before any
        // content is set on the window.
        applyDialogStyle();

        super.onCreate(savedInstanceState);
    }

    public void applyDialogStyle() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.alpha = 1.0f;
        windowParams.dimAmount = 0.5f;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        TypedValue percentValue = new TypedValue();
        getResources().getValue(R.dimen.episodic_dialog_min_width_major, percentValue, true);
        // The dimension is read as a plain float fraction of the screen width; for example, 0.9 on
        // a 1080-pixel-wide display gives 972 pixels, and the int cast drops any fractional pixel.
        float width = percentValue.getFloat();
        windowParams.width = (int) (displayMetrics.widthPixels * width);
    }
}

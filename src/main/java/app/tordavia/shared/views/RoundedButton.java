/*
 * A Button whose background is a rounded rectangle in a color chosen at runtime, with a separate
 * shade for the pressed state. Each constructor reads the corner radius in pixels from a dimension
 * resource. setColor builds two PaintDrawables with that radius, one from the given color and one
 * from a shade derived from it. It puts them in a StateListDrawable and installs that as the
 * background, keeping the padding the button had before.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.Button;

import app.tordavia.shared.R;
import app.tordavia.shared.util.Utils;

public class RoundedButton extends Button {

    private final float CORNER_RADIUS_PX;

    public RoundedButton(Context context) {
        super(context, null, 0);

        CORNER_RADIUS_PX = getResources().getDimensionPixelSize(R.dimen.rounded_button_corner_radius);
    }

    public RoundedButton(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        CORNER_RADIUS_PX = getResources().getDimensionPixelSize(R.dimen.rounded_button_corner_radius);
    }

    public RoundedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CORNER_RADIUS_PX = getResources().getDimensionPixelSize(R.dimen.rounded_button_corner_radius);
    }

    public int convertDpToPixels(int input)
    {
        float scale = this.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5,
        // plus 0.5 is 5.0, so 5 pixels.
        int dpAsPixels = (int) (input*scale + 0.5f);

        return dpAsPixels;
    }

    public void setColor(int color) {
        // Installing a background drawable can replace the view's padding with the drawable's own,
        // so the current values are saved here and reapplied after.
        final int[] savedCurrentPadding = getPadding();

        PaintDrawable background = getRoundedDrawableForColor(color);
        PaintDrawable pressedBackground = getRoundedDrawableForColor(getPressedColorForColor(color));

        StateListDrawable statefulDrawable = new StateListDrawable();
        // The pressed entry goes first because a StateListDrawable uses the first matching entry,
        // and the empty state set below matches every state.
        statefulDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedBackground);
        statefulDrawable.addState(new int[] {}, background);

        setClickable(true);
        Utils.setViewBackgroundDrawable(this, statefulDrawable);
        restorePadding(savedCurrentPadding);
    }

    private void restorePadding(int[] padding) {
        setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    private int[] getPadding() {
        return new int[] {
                getPaddingLeft(),
                getPaddingTop(),
                getPaddingRight(),
                getPaddingBottom()
        };
    }

    private int getPressedColorForColor(int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Brightness above 0.5 drops by 0.3, so 0.9 becomes 0.6; brightness of 0.5 or less jumps
        // to 1.0, so the pressed shade always differs from the normal one.
        if(hsv[2] > 0.5)
        {
            hsv[2] = hsv[2] - 0.3f;
        } else {
            hsv[2] = 1.0f;
        }

        return Color.HSVToColor(hsv);
    }

    private PaintDrawable getRoundedDrawableForColor(int color) {
        PaintDrawable background = new PaintDrawable();
        background.setShape(new RectShape());
        // The pixel radius is applied to the drawable's shape, giving the rounded corners.
        background.setCornerRadius(CORNER_RADIUS_PX);
        background.getPaint().setColor(color);
        return background;
    }
}

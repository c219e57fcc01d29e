/*
 * A fixed-size dot view that shows one of two backgrounds, neutral or selected, and can cross-fade
 * between them. Construction sizes and spaces the dot with LinearLayout params read from dimension
 * resources and starts it on the neutral background. setIndicatorEnabled acts only when the
 * requested state differs from the stored one. It hands the drawing to
 * changeBackgroundForCurrentState, which animates only when the view already has a parent.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.tordavia.shared.R;
import app.tordavia.shared.util.Utils;

public class PageIndicator extends View {
	
	/**
	 * Starts false to match the neutral background set during setup; setIndicatorEnabled compares
	 * against it, so repeating the same state does nothing.
	 */
	private boolean isEnabled = false;
	/**
	 * Cross-fade length in milliseconds, passed to startTransition.
	 */
	private static final int DURATION = 200;
	private static final int selectedResource = R.drawable.carousel_indicator_selected;
	private static final int neutralResource = R.drawable.carousel_indicator_neutral;

	public PageIndicator(Context context) {
		super(context, null, 0);
		setupPageIndicator();
	}
	
	public PageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		setupPageIndicator();
	}
	
	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupPageIndicator();
	}

	private void setupPageIndicator() {

		int indicatorSize = (int)getResources().getDimension(R.dimen.carousel_indicator_size);
		int horizontalIndicatorSpacing = (int)getResources().getDimension(R.dimen.carousel_indicator_horizontal_spacing);
		int verticalIndicatorSpacing = (int)getResources().getDimension(R.dimen.carousel_indicator_vertical_spacing);
		// Weight 0 keeps the dot at its fixed size instead of sharing spare space in a
		// LinearLayout parent; right and bottom margins separate neighbouring dots.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize, 0);
		params.rightMargin = horizontalIndicatorSpacing;
        params.bottomMargin = verticalIndicatorSpacing;
        setLayoutParams(params);
		
        setBackgroundResource(neutralResource);
        setClickable(false);
		
	}
	
	public void setIndicatorEnabled(boolean enabled, boolean animated)
	{
		if(enabled != isEnabled)
		{
            isEnabled = enabled;

            changeBackgroundForCurrentState(isEnabled, animated);
		}
	}

	
	private void changeBackgroundForCurrentState(boolean enabled, boolean animated) {

		// A view with no parent skips the transition and gets its final background at once.
		boolean animate = getParent() != null && animated;
		
		if(animate)
		{
			// Index 0 holds the old state and index 1 the new one, so startTransition fades from
			// what was shown to what is requested.
			Drawable[] drawables = new Drawable[2];

			if(enabled)
			{
				drawables[0] = this.getResources().getDrawable(neutralResource);
				drawables[1] = this.getResources().getDrawable(selectedResource);
			} else{
				drawables[0] = this.getResources().getDrawable(selectedResource);
				drawables[1] = this.getResources().getDrawable(neutralResource);
			}
		
	        TransitionDrawable transition = new TransitionDrawable(drawables);

	        // Cross-fading also fades the first layer out, so the old dot does not stay visible
	        // under the new one.
	        transition.setCrossFadeEnabled(true);
	        Utils.setViewBackgroundDrawable(this, transition);
			transition.startTransition(DURATION);
			
			
		} else {
	        if(enabled)
	        {
	        	setBackgroundResource(selectedResource);
	        }else {
	        	setBackgroundResource(neutralResource);
	        }
		}
	}

}

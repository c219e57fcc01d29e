/*
 * A LinearLayout that holds PageIndicator dots and keeps them in a list that mirrors its children,
 * so that one dot is selected at a time. setIndicatorCount rebuilds the dots and selects the first
 * one without animation. enableIndicator animates every other dot to neutral and selects the
 * requested one, clamping positions that fall out of range.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorGroup extends LinearLayout {

    /**
     * Kept in the same order as the child views, so a list index is also a page position.
     */
    private final List<PageIndicator> indicators = new ArrayList<PageIndicator>();
	
	public PageIndicatorGroup(Context context) {
		super(context, null, 0);
	}

	public PageIndicatorGroup(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public PageIndicatorGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setIndicatorCount(int count)
	{
		// A negative count is ignored and keeps the existing dots; zero removes them all.
		if(count >= 0)
		{
			removeAllViews();
            indicators.clear();		

            for (int i = 0; i < count; i++) {
				PageIndicator indicator = new PageIndicator(getContext());
				indicators.add(indicator);
				addView(indicator);

                if (i == 0) {
					indicator.setIndicatorEnabled(true, false);
				}		
			}
		}
	}

	public void enableIndicator(int indicatorPosition) {
		if(indicators != null)
		{
			int indicatorCount = indicators.size();
			// Every dot except the requested position is deselected; already neutral dots are
			// skipped by PageIndicator's state check.
			for(int i = 0; i < indicatorCount; ++i)
			{
				if(i != indicatorPosition)
				{
					PageIndicator indicator = indicators.get(i);
					
					if(indicator != null) {
                        indicator.setIndicatorEnabled(false, true);
					}					
				}
			}

            if (indicatorCount > 0) {
				// Clamping example: with 5 dots, position -2 selects dot 0 and position 9 selects
				// dot 4; the loop above has already deselected those dots, because their index
				// differs from the position.
				if(indicatorPosition < indicatorCount && indicatorPosition >= 0)
				{
					indicators.get(indicatorPosition).setIndicatorEnabled(true, true);
				} else if(indicatorPosition <= 0) {
					indicators.get(0).setIndicatorEnabled(true, true);
				} else{
					indicators.get(indicatorCount - 1).setIndicatorEnabled(true, true);
				}
			}
		}
	}
}

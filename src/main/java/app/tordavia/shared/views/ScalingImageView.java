/*
 * An ImageView that stretches its image to fill its bounds and, for bitmap images, sizes itself to
 * keep the bitmap's aspect ratio. onMeasure first matches the height offered by the parent and
 * computes the matching width. If that width is wider than the width offered, it matches the width
 * instead and computes the height. Other drawables, and no drawable at all, take the full offered
 * width and height.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ScalingImageView extends ImageView {
	
	public ScalingImageView(Context context) {
		super(context, null, 0);
		setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	public ScalingImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	public ScalingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		Drawable d = getDrawable();  
		// Reads the spec's size without checking its mode, so an UNSPECIFIED spec can give 0 here.
		int imageViewWidth = View.MeasureSpec.getSize(widthMeasureSpec);  
		  
		boolean isBitmap = d instanceof BitmapDrawable;
		
		if(isBitmap)
		{
			// Fit to the height first; fall back to fitting the width if that is too wide
			Point matchPoint =  getMatchVerticalScaledSize(d, heightMeasureSpec);
			
			// Example: a 200x100 bitmap offered 300 wide and 200 tall gives 400x200 from height
			// first, which is too wide, so width first gives 300x150.
			if(matchPoint.x > imageViewWidth)
			{
		        matchPoint = getMatchHorizontalScaledSize(d, widthMeasureSpec);
			}    
			
			setMeasuredDimension(matchPoint.x, matchPoint.y);
		}else {
			setMeasuredDimension(imageViewWidth, View.MeasureSpec.getSize(heightMeasureSpec));
		}
	}

	private static Point getMatchHorizontalScaledSize(Drawable d, int widthMeasureSpec)
	{
        double bitmapHeight = d.getIntrinsicHeight();  
        double bitmapWidth =  d.getIntrinsicWidth();
        double aspectRatio = 0;
        
        // A zero intrinsic width leaves the ratio at 0, so the height comes out 0 instead of
        // dividing by zero.
        if(bitmapWidth != 0)
        {
        	aspectRatio = bitmapHeight / bitmapWidth; 
        }

        int scaledWidth = View.MeasureSpec.getSize(widthMeasureSpec);  
        int scaledHeight = (int) (scaledWidth * aspectRatio);

		return new Point(scaledWidth, scaledHeight);
	}
	
	private static Point getMatchVerticalScaledSize(Drawable d, int heightMeasureSpec)
	{
        double bitmapHeight = d.getIntrinsicHeight();  
        double bitmapWidth =  d.getIntrinsicWidth();
        double aspectRatio = 0;
        
        // A zero intrinsic height leaves the ratio at 0, so the width comes out 0, which then
        // passes the width check in onMeasure.
        if(bitmapHeight != 0)
        {
        	aspectRatio = bitmapWidth / bitmapHeight; 
        }
        
        int scaledHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int scaledWidth = (int) (scaledHeight * aspectRatio);
		
		return new Point(scaledWidth, scaledHeight);
	}
}

/*
 * A frame that inflates the branded_banner layout and restyles it with a brand colour and logo.
 * The constructor looks up the container and logo views once. updateBranding then loads the logo
 * into its view through the shared ImageLoader and paints the container when a colour is given.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.tordavia.shared.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BrandedBanner extends FrameLayout {
	private ImageLoader mImageLoader;

	private LinearLayout mContainer;
    private ImageView mLogo;

	// Used for programmatically creating the view
	public BrandedBanner(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.branded_banner, this, true);

		mContainer = (LinearLayout) findViewById(R.id.banner_container);
		mLogo = (ImageView) findViewById(R.id.logo);
	}
	
	/**
	 * The colour goes through Color.parseColor, so it takes forms such as #RRGGBB. A null colour
	 * leaves the background unchanged, while an unparseable string throws
	 * IllegalArgumentException.
	 */
	public void updateBranding(String rgbColor, String logoURL){
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.displayImage(logoURL, mLogo);
		
		if(rgbColor != null){
            int color = Color.parseColor(rgbColor);
            mContainer.setBackgroundColor(color);
        }
	}
}

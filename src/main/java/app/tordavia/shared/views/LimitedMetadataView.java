/*
 * Shows metadata items as one separator-joined text line followed by a row of icons. setContent
 * splits the items by isImageItem and clears the previous text and icons. updateUI then builds the
 * string and adds one ImageView per image item, with equal left and right margins. A null or empty
 * list is ignored and leaves earlier content in place.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.R;

import java.util.ArrayList;
import java.util.List;

public class LimitedMetadataView extends RelativeLayout {

	private TextView mMetadataString;
	private LinearLayout mImageHolder;
	private List<LimitedMetadataItem> mTextItems, mImageItems;
	private String mSeparator;

	public LimitedMetadataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.limited_metadata_view, this);
		loadAllViews();
	}

	public LimitedMetadataView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		inflate(context, R.layout.limited_metadata_view, this);
		loadAllViews();
	}

	/**
	 * This constructor fills the view at once; the other two leave it empty until setContent is
	 * called.
	 */
	public LimitedMetadataView(Context context, List<LimitedMetadataItem> items, String separator) {
		super(context, null, 0);
		
		inflate(context, R.layout.limited_metadata_view, this);
		loadAllViews();
		
		setContent(items, separator);
	}
	
	private void loadAllViews(){
		mMetadataString = (TextView)findViewById(R.id.metadata_text);
		mImageHolder = (LinearLayout)findViewById(R.id.holder_images);
	}

	public void setContent(List<LimitedMetadataItem> items, String separator) {
		if (items == null || items.size() == 0) {
			return;
		}
		mSeparator = separator;
		mTextItems = new ArrayList<LimitedMetadataItem>();
		mImageItems = new ArrayList<LimitedMetadataItem>();
		for (LimitedMetadataItem item : items) {
			if (item.isImageItem()) {
				mImageItems.add(item);
			} else {
				mTextItems.add(item);
			}
		}

		mMetadataString.setText("");
		mImageHolder.removeAllViews();

		updateUI();
	}

	private void updateUI() {
		if (!mTextItems.isEmpty()) {
			String finalString = "";
			for (int i = 0; i < mTextItems.size(); i++) {
				LimitedMetadataItem item = mTextItems.get(i);
				finalString += item.getDisplayString();
				// A separator follows every text item except the last, and follows the last as
				// well when icons come after it. Example: a year, a runtime and one HD icon with "
				// | " give "year | runtime | ".
				if (i < mTextItems.size() - 1 || !mImageItems.isEmpty()) {
					finalString += mSeparator;
				}
			}
			mMetadataString.setText(finalString);
		}

		if (!mImageItems.isEmpty()) {
			for (int i = 0; i < mImageItems.size(); i++) {
				LimitedMetadataItem item = mImageItems.get(i);
				ImageView view = new ImageView(getContext());
				// Image items must come from the resource-id constructor, since mResourceId is
				// unboxed to an int here.
				view.setImageDrawable(getResources().getDrawable(item.mResourceId));

				int margin = (int) this.getResources().getDimension(R.dimen.productdetails_product_limited_metadata_margin);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(margin, 0, margin, 0);
				mImageHolder.addView(view, layoutParams);
			}
		}
	}
}

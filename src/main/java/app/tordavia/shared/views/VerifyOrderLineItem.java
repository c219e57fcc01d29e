/*
 * A two-label order-summary row showing a title and an amount from an inflated layout. The
 * three-argument constructor looks up both labels and applies defStyle to them as a text
 * appearance. The shorter constructors only inflate the layout, so the title and amount setters
 * look up their label the first time they need it.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.R;

public class VerifyOrderLineItem extends LinearLayout {
    private TextView mTitle = null;
    private TextView mAmount = null;

    public VerifyOrderLineItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.order_verification_summary_line_item, this);
        mTitle = (TextView) findViewById(R.id.verifyOrderLineItemTxt);
        mAmount = (TextView) findViewById(R.id.verifyOrderLineItemAmount);
        // defStyle is reused here as the text appearance style resource for both labels.
        mTitle.setTextAppearance(context, defStyle);
        mAmount.setTextAppearance(context, defStyle);
    }

    public VerifyOrderLineItem(Context context) {
        super(context, null, 0);
        inflate(getContext(), R.layout.order_verification_summary_line_item, this);
    }
    
    public VerifyOrderLineItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        inflate(getContext(), R.layout.order_verification_summary_line_item, this);
    }
    
    public void setTitlePaddingToLeftSide(int horizontalPadding) {
        if (null == mTitle) {
            mTitle = (TextView) findViewById(R.id.verifyOrderLineItemTxt);
        }
        // Sets only the left padding. Top, right and bottom become 0.
        mTitle.setPadding(horizontalPadding, 0, 0, 0);
    }
    
    public void setTitle(String title) {
        if (null == mTitle) {
            mTitle = (TextView) findViewById(R.id.verifyOrderLineItemTxt);
        }
        setLabelText(mTitle, title);
    }

    public void setAmount(String finalPrice) {
        if(null == mAmount) {
            mAmount = (TextView) findViewById(R.id.verifyOrderLineItemAmount);
        }
        setLabelText(mAmount, finalPrice);
    }

    private void setLabelText(final TextView label, final String text) {
        label.setText(text);
    }

    public void setTextColor(int resourceId) {
        // Does nothing until both labels are cached. After the shorter constructors, that means
        // the title has been set or padded and setAmount has run.
        if (mTitle != null && mAmount != null) {
            mTitle.setTextColor(resourceId);
            mAmount.setTextColor(resourceId);
        }
    } 
}

/*
 * A layout holding a title label and a message label, inflated from description_text_box. setTitle
 * and setMessage look up their label on first use, cache it, and then set the text, hiding the
 * label when the text is null or empty. setTextSize only reaches labels that have already been
 * looked up, so calling it before setTitle or setMessage changes nothing.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.R;

public class DescriptionTextBox extends LinearLayout {
    private TextView titleLabel = null,
            messageLabel = null;

    public DescriptionTextBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.description_text_box, this);
    }

    public DescriptionTextBox(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        inflate(getContext(), R.layout.description_text_box, this);
    }

    public DescriptionTextBox(Context context) {
        super(context, null, 0);
        inflate(getContext(), R.layout.description_text_box, this);
    }

    public void setTextSize(float textSize){
        if(titleLabel != null){
            titleLabel.setTextSize(textSize);
        }

        if(messageLabel != null){
            messageLabel.setTextSize(textSize);
        }
    }

    public void setTitle(String title) {
        if (titleLabel == null) {
            titleLabel = (TextView) findViewById(R.id.title);
        }

        setLabelText(titleLabel, title);
    }

    public void setMessage(String message) {
        if (messageLabel == null) {
            messageLabel = (TextView) findViewById(R.id.message);
        }

        setLabelText(messageLabel, message);
    }

    /**
     * Empty or null text makes the label INVISIBLE rather than GONE, so it keeps its space in the
     * layout while showing nothing.
     */
    private void setLabelText(TextView label, String text) {
        if (label != null) {
            boolean hasText = text != null && text.length() > 0;
            int visibility = hasText ? View.VISIBLE : View.INVISIBLE;
            label.setVisibility(visibility);
            label.setText(text);
        }
    }
}

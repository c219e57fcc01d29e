/*
 * Keeps the full text apart from the text on screen, and after a layout that follows a text or
 * size change, cuts the shown text so it fits within maxLines with an ellipsis at the end. setText
 * records the full text and marks it stale, except while the view is setting its own cut text;
 * onSizeChanged also marks it stale. onLayout runs the cut at most once per stale mark, measuring
 * candidate strings with StaticLayouts that use the view's paint and line spacing.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A multi-line TextView that ends its text with an ellipsis when the text needs more lines than
 * maxLines (the platform TextView ellipsizes only a single line reliably).
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "\u2026";

    // No field initializers: TextView's constructor calls setText before they would run.
    private CharSequence mFullText;
    /**
     * True only while ellipsize() sets text itself, so setText does not take the cut string as the
     * new full text.
     */
    private boolean mEllipsizing;
    /**
     * Set by a text or size change and cleared in onLayout.
     */
    private boolean mStale;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!mEllipsizing) {
            mFullText = text;
            mStale = true;
        }
        super.setText(text, type);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mStale = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mStale) {
            mStale = false;
            ellipsize();
        }
    }

    private void ellipsize() {
        int maxLines = getMaxLines();
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Nothing is done without text, without a finite line limit (non-positive or
        // Integer.MAX_VALUE) or before the view has a usable width.
        if (mFullText == null || maxLines <= 0 || maxLines == Integer.MAX_VALUE || width <= 0) {
            return;
        }
        String text = mFullText.toString();
        // When the full text fits, it is put back if a shorter version is on screen, for example
        // after the view has become wider.
        if (createLayout(text, width).getLineCount() <= maxLines) {
            if (!text.equals(getText().toString())) {
                mEllipsizing = true;
                try {
                    setText(mFullText);
                } finally {
                    mEllipsizing = false;
                }
            }
            return;
        }
        // The offset where the last allowed line ends; with maxLines 2 and text that wraps to four
        // lines, everything after line two is dropped.
        int end = createLayout(text, width).getLineEnd(maxLines - 1);
        String shown = text.substring(0, end).trim() + ELLIPSIS;
        // The added ellipsis can push the text onto an extra line, so one character at a time is
        // removed until it fits; at end 0 only the ellipsis is left.
        while (end > 0 && createLayout(shown, width).getLineCount() > maxLines) {
            end--;
            shown = text.substring(0, end).trim() + ELLIPSIS;
        }
        mEllipsizing = true;
        try {
            setText(shown);
        } finally {
            mEllipsizing = false;
        }
    }

    /**
     * includepad is false, so line counts are measured without extra font padding.
     */
    private Layout createLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}

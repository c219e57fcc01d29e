/*
 * Link span that keeps URLSpan's click handling and link colour but draws no underline.
 */
package app.tordavia.shared.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link span drawn without the underline.
 */
public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call sets the link colour and turns the underline on, so the flag is cleared
        // after it.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}

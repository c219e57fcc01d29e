// Stand-in for the Cast Companion Library's MiniController (no registry here serves the library): the small
// "now casting" bar layouts hold. The cast manager shows it only while a cast device is connected.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MiniController extends RelativeLayout {
    public MiniController(Context context) {
        super(context);
    }

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

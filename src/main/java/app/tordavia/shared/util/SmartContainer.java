/*
 * Vertical LinearLayout, set up from XML attributes, that builds SmartView rows on demand. The
 * constructor reads a container type and a row layout. createChildren passes both to each new
 * SmartView and adds it below the existing rows.
 */
package app.tordavia.shared.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.tordavia.shared.R;
import app.tordavia.shared.settings.MainMenuItem;

@SuppressWarnings("UnusedDeclaration")
public class SmartContainer extends LinearLayout {
    private Context mContext;
    private MainMenuItem.MenuType mType;
    private int mStyleID;

    public SmartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        final TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SmartContainer, 0, 0);

        try {
            // 0 maps to BROWSE and 1 to PLAYERPAGE. A missing attribute (-1) or any other value
            // leaves mType null, and that null is passed to every child.
            int enumType = attrArray.getInt(R.styleable.SmartContainer_container_type, -1);

            switch (enumType) {
                case 0:
                    mType = MainMenuItem.MenuType.BROWSE;
                    break;
                case 1:
                    mType = MainMenuItem.MenuType.PLAYERPAGE;
                    break;
                default:
                    break;
            }

            // The layout each child inflates; row_smartview when the attribute is absent.
            mStyleID = attrArray.getResourceId(R.styleable.SmartContainer_buttonStyles, R.layout.row_smartview);

        } finally {
            attrArray.recycle();
        }
    }

    public MainMenuItem.MenuType getType() {
        return mType;
    }

    public SmartView createChildren(String attrSet, String idSet, String iconSet) {
        SmartView newButton = new SmartView(mContext, mStyleID, mType, idSet, attrSet, iconSet);
        addView(newButton);

        return newButton;
    }
}

/*
 * One menu row: it inflates a row layout into itself and shows the title and icon of the
 * MainMenuItem it holds. The first constructor takes type, id, title and icon name from code such
 * as SmartContainer. The XML constructor maps an integer type attribute through assignMenuType.
 * Both fill the row_title and row_icon views and fall back to a default icon for the type when
 * none is given. setAttributeSet can later point the same row at a different item.
 */
package app.tordavia.shared.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.settings.MainMenuItem;

@SuppressWarnings("UnusedDeclaration")
public class SmartView extends LinearLayout {
    private MainMenuItem mMenuItem;
    private TextView mButton;
    private ImageView mIcon;

    public SmartView(Context context, int style, MainMenuItem.MenuType type, String id, String text, String icon) {
        super(context);
        String attr;

        // Check to see if we can identify if the attribute set is the actual text or if it's a string resource id
        try{
            // getIdentifier returns 0 when no string resource has this name, and getString(0)
            // throws NotFoundException. Plain text therefore reaches the catch and is shown
            // unchanged.
            attr = getContext().getResources().getString(getContext().getResources().getIdentifier(text, "string", getContext().getPackageName()));
        }catch(Resources.NotFoundException nfe){
            // These aren't string resources, just use the raw value
            attr = text;
        }

        // id must be a decimal integer, or Integer.valueOf throws NumberFormatException. An
        // unknown drawable name gives icon 0, so setIcon picks the default for the type.
        mMenuItem = new MainMenuItem(type, attr, true, Integer.valueOf(id));
        mMenuItem.icon = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());

        // Passing this as root attaches the inflated layout to this view, so the lookups below
        // search inside it.
        View rootView = LayoutInflater.from(context).inflate(style, this);

        mButton = (TextView) rootView.findViewById(R.id.row_title);
        mIcon = (ImageView) rootView.findViewById(R.id.row_icon);

        setText(mMenuItem.title);	
        setIcon(mMenuItem.icon);
    }

    public SmartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mMenuItem = new MainMenuItem();
        // Selection starts enabled; assignMenuType turns it off for the link, login, store and
        // redemption types.
        mMenuItem.mItemSelectionEnabled = true;

        final TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SmartView, 0, 0);

        try{
            int enumType = attrArray.getInt(R.styleable.SmartView_type, -1);
            String id = attrArray.getString(R.styleable.SmartView_data);

            mMenuItem.icon = attrArray.getResourceId(R.styleable.SmartView_iconRes, 0);

            mMenuItem.title = attrArray.getString(R.styleable.SmartView_menuTitle);

            // Runs before inflation so that setIcon below can choose a default icon from the
            // assigned type.
            assignMenuType(enumType, id);

            int style = attrArray.getResourceId(R.styleable.SmartView_viewStyle, R.layout.row_smartview);

            View rootView = LayoutInflater.from(context).inflate(style, this);

            mButton = (TextView) rootView.findViewById(R.id.row_title);
            mIcon = (ImageView) rootView.findViewById(R.id.row_icon);

            setText(mMenuItem.title);
            setIcon(mMenuItem.icon);
        }
        finally{
            attrArray.recycle();
        }
    }

    /**
     * Maps the XML type code to a menu type and decides what the data string means. It is a
     * numeric context id for BROWSE (0) and PLAYERPAGE (1), extra info for the link types (2, 3)
     * and LAUNCHFRAGMENT (13), and ignored for the other codes. Unlisted codes, including -1 for a
     * missing attribute, leave the type as the no-argument MainMenuItem constructor set it.
     */
    private void assignMenuType(int enumType, String id){
        switch (enumType) {
            case 0:
                mMenuItem.type = MainMenuItem.MenuType.BROWSE;
                // Integer.valueOf throws when data is absent or not numeric, so BROWSE and
                // PLAYERPAGE views need a numeric data attribute.
                mMenuItem.contextId = Integer.valueOf(id);
                break;
            case 1:
                mMenuItem.type = MainMenuItem.MenuType.PLAYERPAGE;
                mMenuItem.contextId = Integer.valueOf(id);
                break;
            case 2:
                mMenuItem.type = MainMenuItem.MenuType.EXTERNALAPPLINK;
                mMenuItem.extraInfo = id;
                mMenuItem.mItemSelectionEnabled = false;
                break;
            case 3:
                mMenuItem.type = MainMenuItem.MenuType.EXTERNALHTMLLINK;
                mMenuItem.extraInfo = id;
                mMenuItem.mItemSelectionEnabled = false;
                break;
            case 4:
                mMenuItem.type = MainMenuItem.MenuType.DOWNLOADS;
                break;
            case 5:
                mMenuItem.type = MainMenuItem.MenuType.DASH;
                break;
            case 6:
                mMenuItem.type = MainMenuItem.MenuType.LOGIN;
                mMenuItem.mItemSelectionEnabled = false;
                break;
            case 7:
                mMenuItem.type = MainMenuItem.MenuType.MYMOVIES;
                break;
            case 8:
                mMenuItem.type = MainMenuItem.MenuType.QUEUE;
                break;
            case 9:
                mMenuItem.type = MainMenuItem.MenuType.SETTINGS;
                break;
            case 10:
                mMenuItem.type = MainMenuItem.MenuType.WATCHLIST;
                break;
            case 12:
                mMenuItem.type = MainMenuItem.MenuType.ONLINESTORE;
                mMenuItem.mItemSelectionEnabled = false;
                break;
            case 13:
                mMenuItem.type = MainMenuItem.MenuType.LAUNCHFRAGMENT;
                mMenuItem.extraInfo = id;
                break;
            case 14:
                mMenuItem.type = MainMenuItem.MenuType.WISHLIST;
                break;
            case 15:
                mMenuItem.type = MainMenuItem.MenuType.LIVE;
                break;
            case 16:
                mMenuItem.type = MainMenuItem.MenuType.REDEMPTION;
                mMenuItem.mItemSelectionEnabled = false;
                break;
            default:
                break;
        }
    }

    /**
     * An explicit icon resource is used first. With 0, only BROWSE, PLAYERPAGE, LIVE and
     * REDEMPTION get a built-in icon; other types keep whatever the layout shows.
     */
    private void setIcon(int icon){
        if(icon != 0){
            mIcon.setImageResource(icon);
        }
        else{
            switch(mMenuItem.type){
                case BROWSE:
                    mIcon.setImageResource(R.drawable.browseicon);
                    break;
                case PLAYERPAGE:
                    mIcon.setImageResource(R.drawable.featuredicon);
                    break;
                case LIVE:
                    mIcon.setImageResource(R.drawable.live_side_menu_icon);
                    break;
                case REDEMPTION:
                    mIcon.setImageResource(R.drawable.uvlogosmall);
                    break;
                default:
                    break;
            }
        }
    }

    private void setText(String title){
        mButton.setText(title);
    }

    public MainMenuItem getMenuItem(){
        return mMenuItem;
    }

    public MainMenuItem.MenuType getMenuItemType() {
        return mMenuItem.type;
    }

    public String getData() {
        return String.valueOf(mMenuItem.contextId);
    }

    /**
     * Points an existing row at a new item. id must be numeric, and selection is re-enabled even
     * for types that assignMenuType would disable. Only the text is refreshed, so the icon stays
     * as it was.
     */
    public void setAttributeSet(MainMenuItem.MenuType type, String id, String title){
        mMenuItem.type = type;
        mMenuItem.contextId = Integer.valueOf(id);
        mMenuItem.title = title;
        mMenuItem.mItemSelectionEnabled = true;

        setText(title);

        // invalidate redraws and requestLayout remeasures, because the new title can change the
        // row's size.
        invalidate();
        requestLayout();
    }
}

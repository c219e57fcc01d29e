package app.tordavia.shared.fragments;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.tordavia.shared.settings.MainMenuItem;

import java.util.List;

/**
 * Subclasses supply the layout and selection behaviour; see ISideMenu for the call order.
 */
public abstract class BaseSideMenu extends RelativeLayout {

    protected Context mContext;
    protected ViewGroup mRootView;
    protected boolean mSelection;

    /**
     * The wildcard lets this hold a list of MainMenuItem or of any of its supertypes.
     */
    protected List<? super MainMenuItem> mAllMenuItems;
    protected MainMenuItem mSelectedItem;

    public interface ISideMenu {

        /** Method is called when the layout inflater is ready to setup the side menu */
        public void initializeControls();

        /** Method is called when the Side Menu is being displayed */
        public void updateUI();

        /** Method is called when a Menu Item is selected */
        public void itemSelected(MainMenuItem itemSelected);
    }

    /**
     * Null until a subclass assigns mSelectedItem.
     */
    public MainMenuItem getSelectedItem() {
        return mSelectedItem;
    }

    public BaseSideMenu(Context context) {
        super(context);
    }
}

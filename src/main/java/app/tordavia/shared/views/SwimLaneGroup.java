/*
 * A reusable swim-lane row: a header that shows either a text title or a logo image, a browse
 * button, and a horizontal list of items. Each constructor inflates a layout, then caches the
 * title, logo and button views, then wires up the browse button. setContent builds a
 * SwimLaneAdapter over the item list and makes this group the list's click listener. Item taps and
 * browse taps both go to one delegate that is held only weakly. The text color is copied into
 * adapters when they are created, so setTextColor must come before setContent to reach the items.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.adapters.SwimLaneAdapter;
import app.tordavia.shared.interfaces.ISwimLaneItem;
import app.tordavia.shared.interfaces.ISwimLaneTapDelegate;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class SwimLaneGroup extends LinearLayout implements
        AdapterView.OnItemClickListener {
    /**
     * Held weakly so this view does not keep the delegate alive. Once the delegate is collected,
     * item taps and browse taps are dropped without notice.
     */
    private WeakReference<ISwimLaneTapDelegate> tapDelegate = null;
    /**
     * The same list is handed to the adapter, so an adapter position indexes it directly in
     * onItemClick.
     */
    private List<ISwimLaneItem> items = null;
    private TextView titleTextLabel = null;
    private ImageView headerLogo = null;
    private RoundedButton browseButton = null;
    /**
     * Copied into each adapter that setContent creates. It stays 0 until setTextColor is called.
     */
    private int textColor = 0;
    /**
     * Reported with browse taps. It stays null until setCategoryID receives a non-null value.
     */
    private Integer categoryID = null;


    public SwimLaneGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.swimlane_group, this);
        loadViews();
        setupBrowseButtonTapDelegate();
    }

    public SwimLaneGroup(Context context) {
        super(context, null, 0);
        inflate(getContext(), R.layout.swimlane_group, this);
        loadViews();
        setupBrowseButtonTapDelegate();
    }

    public SwimLaneGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.swimlane_group, this);
        loadViews();
        setupBrowseButtonTapDelegate();
    }

    /**
     * Picks the layout by orientation. setContent(items, isVertical) picks the list view id from a
     * flag with the same meaning.
     */
    public SwimLaneGroup(Context context, boolean isVertical) {
        super(context, null, 0);
        if (isVertical) {
            inflate(getContext(), R.layout.swimlane_group, this);
        }else{
            inflate(getContext(), R.layout.swimlane_horizontal_group, this);
        }
        loadViews();
        setupBrowseButtonTapDelegate();
    }

    public void setTitle(final String title) {
        final TextView text = (TextView) findViewById(android.R.id.text1);
        if (text == null
                || title == null
                || title.isEmpty()) {
            text.setVisibility(View.GONE);
        }
        else
        {
            text.setText(title);
            text.setVisibility(View.VISIBLE);
        }
    }

    public void setImageUrl(String url)
    {
        // A null URL, or one at most one character long, shows the text title and hides the logo.
        if( url == null
            || url.length() <= 1 )
        {
            if( titleTextLabel != null )
            {
                titleTextLabel.setVisibility(View.VISIBLE);
            }
            headerLogo.setVisibility(View.GONE);
            return;
        }
        // displayImage fills the logo asynchronously. The logo is made visible and the title
        // hidden right away, without waiting for the image to arrive.
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url, headerLogo);
        titleTextLabel.setVisibility(View.GONE);
        headerLogo.setVisibility(View.VISIBLE);
    }

    public void setTextColor(final int textColor) {
        // Stored so that adapters built by later setContent calls get this color. An adapter
        // already on the list keeps the color it was given.
        this.textColor = textColor;
        titleTextLabel.setTextColor(textColor);
        browseButton.setTextColor(textColor);
    }

    public void setButtonBackgroundColor(final int buttonColor) {
        browseButton.setColor(buttonColor);
        // Reruns the button setup: it posts a new tap-area measurement and replaces the browse
        // click listener.
        setupBrowseButtonTapDelegate();
    }

    public void setButtonTextColor(final int buttonTextColor) {
        browseButton.setTextColor(buttonTextColor);
    }

    public void setContent(List<ISwimLaneItem> items) {
        this.items = items;
        final HorizontalListView list = (HorizontalListView) findViewById(R.id.swim_lane);
        // The group handles item clicks itself so that taps reach the weakly held delegate.
        list.setOnItemClickListener(this);
        final SwimLaneAdapter adapter = new SwimLaneAdapter(getContext(), 0, 0, items);
        adapter.setTextColor(textColor);
        list.setAdapter(adapter);
    }

    public void setContent(List<ISwimLaneItem> items, boolean isVertical) {
        this.items = items;
        final HorizontalListView list;
        if (isVertical) {
            list = (HorizontalListView) findViewById(R.id.swim_lane);
        }else{
            list = (HorizontalListView) findViewById(R.id.swim_lane_horizontal);
        }
        list.setOnItemClickListener(this);
        final SwimLaneAdapter adapter = new SwimLaneAdapter(getContext(), 0, 0, items, isVertical);
        adapter.setTextColor(textColor);
        list.setAdapter(adapter);
    }

    public void setTapDelegate(final ISwimLaneTapDelegate tapDelegate) {
        this.tapDelegate = new WeakReference<ISwimLaneTapDelegate>(tapDelegate);
    }

    /**
     * Item was tapped in swim lane
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Resolves the weak reference. If the delegate was never set or has been collected, the
        // tap is ignored. For example, a tap at position 2 reports items.get(2), or null if no
        // items were set.
        final ISwimLaneTapDelegate tapDelegate = (this.tapDelegate == null) ? null : this.tapDelegate.get();
        if(tapDelegate != null) {
            tapDelegate.swimLaneElementWasSelected((this.items != null) ? this.items.get(position) : null);
        }
    }

    private void setupBrowseButtonTapDelegate() {
        /*
         * Extend the tap area of the browse button to the hit rect of the tap delegate view.
         */
        post(new Runnable() {
            public void run() {
                // This runs later through post rather than in the constructor, where the children
                // have no size yet. If the layout has no tap-delegate view, the button's tap area
                // stays unchanged.
                final View delegate = findViewById(R.id.browse_tap_delegate);
                if (delegate != null) {
                    final Rect rect = new Rect();
                    // getHitRect gives bounds in the parent's coordinates, which is what a
                    // TouchDelegate installed on that parent expects.
                    delegate.getHitRect(rect);

                    // Touches that land in the delegate view's rect are forwarded to the browse
                    // button. Each run replaces the parent's previous touch delegate.
                    final TouchDelegate touchDelegate = new TouchDelegate(rect, browseButton);
                    ((View) delegate.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });

        /*
         * Setup the ui action for the browse button.  When the button is tapped, it should notify the delegate.
         */
        browseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the stored category ID, which may be null, together with the text the
                // title label shows at the moment of the tap.
                final ISwimLaneTapDelegate tapDelegate = (SwimLaneGroup.this.tapDelegate == null) ? null : SwimLaneGroup.this.tapDelegate.get();
                if (tapDelegate != null) {
                    tapDelegate.swimLaneBrowseTap(categoryID, titleTextLabel.getText().toString());
                }
            }
        });
    }

    private void loadViews() {
        // A view id missing from the inflated layout leaves its field null.
        browseButton = (RoundedButton) findViewById(android.R.id.button1);
        titleTextLabel = (TextView) findViewById(android.R.id.text1);
        headerLogo = (ImageView) findViewById(R.id.storefront_header_logo);
    }

    public void setCategoryID(Integer categoryID){
        // A null ID only hides the browse button. A non-null ID is stored for browse taps and
        // makes the button visible.
        if(categoryID == null){
            browseButton.setVisibility(View.GONE);
        }else{
            this.categoryID = categoryID;
            browseButton.setVisibility(View.VISIBLE);
        }
    }
}

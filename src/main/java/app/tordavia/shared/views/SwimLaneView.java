/*
 * One item cell of a swim lane. The constructors inflate a vertical or horizontal layout and cache
 * the cell's image, title, year-and-rating and episode labels. setContent then fills these views
 * from an ISwimLaneItem. The image comes from the shared ImageLoader, and the year and rating
 * share one label, joined by a divider string from resources.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tordavia.shared.R;
import app.tordavia.shared.interfaces.ISwimLaneItem;
import app.tordavia.shared.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SwimLaneView extends LinearLayout {
    private TextView title = null;
    private TextView yearAndRating = null;
    /**
     * displayImage loads the item's URL into the image view asynchronously, so setContent returns
     * before the picture appears.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView image = null;
    private TextView episodeTitle = null;
    /**
     * True unless the boolean constructor was given false. That is the only constructor that can
     * choose the horizontal layout.
     */
    public boolean isVertical = true;

    public SwimLaneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.swim_lane_view, this);
        loadAllViews();
    }

    public SwimLaneView(Context context, boolean isVertical) {
        super(context, null, 0);
        this.isVertical = isVertical;
        if(isVertical) {
            inflate(getContext(), R.layout.swim_lane_view, this);
        }else{
            inflate(getContext(), R.layout.swim_lane_horizontal_view, this);
        }
        loadAllViews();
    }

    public SwimLaneView(Context context) {
        super(context, null, 0);
        inflate(getContext(), R.layout.swim_lane_view, this);
        loadAllViews();
    }

    public SwimLaneView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        inflate(getContext(), R.layout.swim_lane_view, this);
        loadAllViews();
    }

    public void setContent(ISwimLaneItem data) {
        // A null item leaves every label and the image as they were.
        if (data != null) {
            title.setText(data.getTitle());
            yearAndRating.setText(getYearAndRating(data));
            imageLoader.displayImage(data.getImageUrl(), image);
            // When the episode title is null, the episode label is hidden, so a recycled cell
            // does not keep the title of another item.
            if(data.getEpisodeTitle() != null) {
                episodeTitle.setVisibility(View.VISIBLE);
                episodeTitle.setText(data.getEpisodeTitle());
            } else {
                episodeTitle.setVisibility(View.GONE);
            }
        }
    }

    public void setTextColor(int textColor) {
        // Only the title and the year-and-rating label are colored. The episode label keeps the
        // color set in its layout.
        yearAndRating.setTextColor(textColor);
        title.setTextColor(textColor);
    }

    private void loadAllViews() {
        image = (ImageView) findViewById(android.R.id.icon);
        title = (TextView) findViewById(android.R.id.text1);
        yearAndRating = (TextView) findViewById(android.R.id.text2);
        episodeTitle = (TextView) findViewById(R.id.season_text);
    }

    private String getYearAndRating(final ISwimLaneItem data) {
        // The divider is read from resources on every call, and Utils then joins the year and the
        // rating around it.
        final String divider = getResources().getString(R.string.swimlane_rating_divider);
        return Utils.formatStringsWithSeparator(divider, data.getYear(), data.getRating());
    }
}

/*
 * A list row for a queued title that shows a thumbnail, title, season and episode text, rating,
 * release year, viewing time, and queue and watch buttons. Child views are looked up only in
 * onFinishInflate, so the row must come from XML containing those ids before any setter is used.
 * That lookup ends in setDefaults, which hides every optional field and the watch button and sets
 * the queue button to REMOVE. Each setter fills one field and makes it visible, and setDefaults
 * returns the row to its starting state.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tordavia.shared.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;

public class QueueListRowLayout extends RelativeLayout {

    /**
     * Singleton from ImageLoader.getInstance(), used to load the thumbnail from a URI into
     * mThumbnailView.
     */
    private ImageLoader mImageLoader;

    private ImageView mThumbnailView;
    private TextView mTitleView;
    private TextView mSeasonEpisodeView;
    private TextView mRatingView;
    private TextView mReleaseYearView;
    private TextView mViewingTimeView;
    private TextView mReleaseYearBullet;
    private LinearLayout mQueueView;
    private QueueButton mQueueButton;
    private ImageButton mWatchButton;

    public QueueListRowLayout(Context context) {
        super(context);
    }

    public QueueListRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QueueListRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Children declared in XML exist only once inflation finishes, so the lookups wait until
        // here; a row built in code without inflation leaves every field null.
        super.onFinishInflate();

        initializeViews();
    }

    public void setImageThumbnail(String imageUri)
    {
        mImageLoader.displayImage(imageUri, mThumbnailView);
    }

    public void setTitle(String title)
    {
        mTitleView.setText(title);
    }

    public void setRating(String rating)
    {
        mRatingView.setText(rating);
        mRatingView.setVisibility(View.VISIBLE);
        // The bullet copies the year's visibility, so it appears only once both rating and year
        // are shown; setReleaseYear does the mirror step, so the two calls work in either order.
        mReleaseYearBullet.setVisibility(mReleaseYearView.getVisibility());
    }

    public void setReleaseYear(Date releaseYear)
    {
        // Only the year is kept, read in the default time zone; a date in 1999 gives the text
        // "1999".
        Calendar cal = Calendar.getInstance();
        cal.setTime(releaseYear);

        String year = String.valueOf(cal.get(Calendar.YEAR));
        mReleaseYearView.setText(year);
        mReleaseYearView.setVisibility(View.VISIBLE);
        mReleaseYearBullet.setVisibility(mRatingView.getVisibility());
    }

    public void setEpisodeInfo(Integer seasonNumber, Integer episodeNumber)
    {
        Resources resources = getResources();
        String text = "";
        // The format resource depends on which numbers are present; with both null the text stays
        // empty and the view keeps its current text and visibility.
        if (seasonNumber != null && episodeNumber != null) {
            String format = resources.getString(R.string.seasonANDepisode);
            text = String.format(format, seasonNumber, episodeNumber);
        } else if (seasonNumber != null) {
            String format = resources.getString(R.string.seasonLong);
            text = String.format(format, seasonNumber);
        } else if (episodeNumber != null) {
            String format = resources.getString(R.string.episodeLong);
            text = String.format(format, episodeNumber);
        }

        if (!text.isEmpty()) {
            mSeasonEpisodeView.setVisibility(View.VISIBLE);
            mSeasonEpisodeView.setText(text);
        }
    }

    public void setViewingTime(Integer timeInMinutes)
    {
        String format = getResources().getString(R.string.playbackProgress);
        // The minutes are formatted as a String, so the resource's placeholder must take a string;
        // String.valueOf turns a null into the text "null".
        String text = String.format(format, String.valueOf(timeInMinutes));
        mViewingTimeView.setText(text);
        mViewingTimeView.setVisibility(View.VISIBLE);
    }

    public void setQueueListener(View.OnClickListener listener) {
        mQueueButton.setOnClickListener(listener);
    }

    public void enableWatch()
    {
        mWatchButton.setVisibility(View.VISIBLE);
    }

    public void setWatchListener(View.OnClickListener listener) {
        mWatchButton.setOnClickListener(listener);
    }

    private void initializeViews()
    {
        mImageLoader = ImageLoader.getInstance();
        mThumbnailView = (ImageView) findViewById(R.id.movieThumbnail);
        mTitleView = (TextView) findViewById(R.id.movieTitle);
        mSeasonEpisodeView = (TextView) findViewById(R.id.episodicContent_SeasonEpisodeNumber);
        mRatingView = (TextView) findViewById(R.id.ratingTxt);
        mReleaseYearView = (TextView) findViewById(R.id.releaseYear);
        mViewingTimeView = (TextView) findViewById(R.id.viewingTimeTxt);
        mReleaseYearBullet = (TextView) findViewById(R.id.releaseYearBullet);
        mQueueView = (LinearLayout) findViewById(R.id.queueView);
        mQueueButton = (QueueButton) findViewById(R.id.queueBtn);
        mWatchButton = (ImageButton) findViewById(R.id.watchNowBtn);

        setDefaults();
    }

    public void setDefaults()
    {
        // The short description has no field of its own and is only hidden here.
        findViewById(R.id.shortDescriptionTxt).setVisibility(View.GONE);
        mSeasonEpisodeView.setVisibility(View.GONE);
        mRatingView.setVisibility(View.GONE);
        mReleaseYearView.setVisibility(View.GONE);
        mViewingTimeView.setVisibility(View.GONE);
        mReleaseYearBullet.setVisibility(View.GONE);
        mWatchButton.setVisibility(View.GONE);
        // Rows start with the queue controls shown and the remove action set, while the watch
        // button stays hidden until enableWatch.
        mQueueView.setVisibility(View.VISIBLE);
        mQueueButton.setAction(QueueButton.Action.REMOVE);
    }
}

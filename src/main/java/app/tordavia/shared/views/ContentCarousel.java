/*
 * A paging carousel of content items that advances on a timer and reports taps to a delegate.
 * setContent hands the list to a CarouselFragmentAdapter, starts the timer and places the pager at
 * a start position. In infinite mode that position is half the adapter's count, rounded down to a
 * multiple of the item count, so a pager position modulo the item count gives an item index. Each
 * timer tick jumps back near that start without animation and then moves one page forward. Touches
 * on the pager restart the timer and feed a gesture detector, whose single taps are mapped to a
 * visible page before the delegate is told.
 */
package app.tordavia.shared.views;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.tordavia.shared.CDApplication;
import app.tordavia.shared.R;
import app.tordavia.shared.adapters.CarouselFragmentAdapter;
import app.tordavia.shared.interfaces.ICarouselElement;
import app.tordavia.shared.interfaces.ICarouselTapDelegate;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.DeviceInfo;
import sdk.tordavia.webservice.util.Enumerations.DeviceType;

public class ContentCarousel extends FrameLayout implements ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener {
	@SuppressWarnings("unused")
	private static final String TAG = ContentCarousel.class.getSimpleName();

	private ViewPager viewPager = null;
    private AnimatingProgressBar loadingIndicator = null;
    private List<ICarouselElement> playlistItems = null;
    /**
     * Held weakly so the carousel does not keep the delegate alive; getTapDelegate returns null
     * once it is collected or if none was set.
     */
    private WeakReference<ICarouselTapDelegate> tapDelegate = null;
    /**
     * shouldPageForever reaches the adapter only on the next setContent, but setCurrentItem and
     * the start-position calculation read it directly. shouldSetPageInset is raised when
     * setPageInset could not yet measure the pager.
     */
    private boolean shouldSetPageInset = false,
            timedAdvanceDisabled = false,
            shouldPageForever = true;
    /**
     * currentFakeDragOffset is the running total already passed to the pager during a fake drag;
     * viewPagerWidth is captured in beginFakeDrag.
     */
    private int currentFakeDragOffset = 0, viewPagerWidth = 0;
    /**
     * floatDelta is the tolerance used when comparing the carousel_width fraction against one
     * third and one half.
     */
    private float floatDelta = .01f, threeImagePageWidth = .33f, twoImagePageWidth = .5f;
    /**
     * Set only by taps; when above zero, setAdapter restores this position instead of the computed
     * start.
     */
    private int currentSelectedIndex = 0;
    /**
     * Read once from an integer resource and used as the postDelayed delay in milliseconds.
     */
    private final long carouselAdvanceDelay = getResources().getInteger(R.integer.carousel_advance_delay);
    private int contentCount = 0;

    private final Runnable timedAdvanceRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy first, so at most one tick stays pending after it
            // re-posts itself below.
            removeCallbacks(this);
            // Recentering first keeps the position away from the adapter's ends, so forward moves
            // do not run out of pages.
            resetPagerToFragmentNearestMiddle();
            advanceContent();
            // Re-posting makes the timer repeat until stopTimedAdvance removes it.
            postDelayed(this, carouselAdvanceDelay);
        }
    };

	/**
	 * All three constructors end in setupView and differ only in what they pass to FrameLayout.
	 */
	public ContentCarousel(Context context) {
		super(context, null, 0);
        setupView(getContext());
	}
	
	public ContentCarousel(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        setupView(getContext());
	}
	
	public ContentCarousel(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setupView(getContext());
	}

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // We don't need to do anything here...
    }

    @Override
    public void onPageSelected(int i) {
        // We don't need to do anything here...
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // We don't need to do anything here...
    }

    public void setTapDelegate(ICarouselTapDelegate carouselTapDelegate){
        tapDelegate = new WeakReference<ICarouselTapDelegate>(carouselTapDelegate);
	}
	
	public ICarouselTapDelegate getTapDelegate(){
        return tapDelegate == null ? null : tapDelegate.get();
	}

    /**
     * Clears any pending tick first, so repeated calls never queue two. When disabled, it only
     * stops the timer.
     */
    public void startTimedAdvance() {
        stopTimedAdvance();
        if (!timedAdvanceDisabled) {
            postDelayed(timedAdvanceRunnable, carouselAdvanceDelay);
        }
    }

    public void stopTimedAdvance() {
        removeCallbacks(timedAdvanceRunnable);
    }

    public void restartTimedAdvance() {
        stopTimedAdvance();
        startTimedAdvance();
    }
	
	/**
	 * An existing adapter is reused but detached with setAdapter(null), so the pager rebuilds its
	 * pages when setAdapter attaches it again at the end. contentCount must be set before that
	 * call, because the start position is computed from it. A null list gives a count of zero.
	 */
	public void setContent(List<ICarouselElement> playlistItems,FragmentManager fragmentManager) {
        this.playlistItems = playlistItems;
        CarouselFragmentAdapter adapter = (CarouselFragmentAdapter)viewPager.getAdapter();
        if (adapter == null) {
            adapter = new CarouselFragmentAdapter(fragmentManager);
        } else {
            viewPager.setAdapter(null);
        }

        adapter.setInfinitePaging(shouldPageForever);
        // Finite mode keeps up to four pages on each side of the current one alive.
        if (!shouldPageForever) { viewPager.setOffscreenPageLimit(4); }

        adapter.setContent(playlistItems);
        contentCount = playlistItems == null ? 0 : playlistItems.size();
        startTimedAdvance();
        // Hidden as INVISIBLE, so the indicator keeps its layout space while AnimatingProgressBar
        // fades it out.
        setLoadingIndicatorVisible(false);
        setAdapter(adapter);
	}

    public void setInfinitePaging(boolean shouldPage) {
        shouldPageForever = shouldPage;
    }

    public void removeProgressBar() {
        removeView(loadingIndicator);
    }
	
	/**
	 * Posted so it runs after layout, once the pager has a width. A negative margin of half the
	 * width makes neighbouring pages overlap. If the width is still zero or the pager is absent,
	 * shouldSetPageInset is set again; setupView and onSizeChanged check that flag.
	 */
	public void setPageInset(){
        post(new Runnable() {
	        @Override
	        public void run() {
	        	if(viewPager != null){
	        		int margin = viewPager.getWidth() / 2;
	        		if(margin > 0){
		        		viewPager.setPageMargin(-margin);
		        		shouldSetPageInset = false;
	        		}else{
	        			shouldSetPageInset = true;
	        		}
	        	}else{
	        		shouldSetPageInset = true;
	        	}
	        }
	    });
	}

    /**
     * Restarting applies the flag at once: disabling cancels a pending tick, and enabling
     * schedules a fresh one.
     */
    public void setTimedAdvanceDisabled(boolean isDisabled) {
        timedAdvanceDisabled = isDisabled;
        restartTimedAdvance();
    }

	public void showDivider(boolean show){
        int visibility = show ? VISIBLE : GONE;

        View divider = findViewById(R.id.divider);
        if(divider != null){
            divider.setVisibility(visibility);
        }
    }

    /**
     * In finite mode an in-range index is used directly. Otherwise index is an offset from the
     * starting position, e.g. start 49 + index 2 = 49 + 2 = 51.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewPager != null) {
            if (!shouldPageForever && index >= 0 && index < contentCount) {
                viewPager.setCurrentItem(index, animated);
            } else {
                viewPager.setCurrentItem(
                    getStartingPositionFromAdapterAndDataSize(
                            viewPager.getAdapter(),
                            contentCount) + index,
                    animated);
            }
        }
    }

    /**
     * The drag point is measured from the width saved in beginFakeDrag and scaled by ratio, and
     * only the change since the last call is sent to the pager. Example: width 800, drag point 700
     * and ratio 0.5 give 50; after a previous total of 20 the pager moves by 30. Steps of 100 or
     * more are dropped, but the total still updates, so the next step is measured from the new
     * total.
     */
    public void fakeDragBy(int dragPoint, double ratio) {
        if (isFakeDragging()) {
            int newOffset = (int)((viewPagerWidth - dragPoint) * ratio);
            int offset = newOffset - currentFakeDragOffset;
            currentFakeDragOffset = newOffset;
            if (offset < 100 && offset > -100) { viewPager.fakeDragBy(offset); }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(pageChangeListener);
        }
    }

    public boolean isFakeDragging() {
        return viewPager != null && viewPager.isFakeDragging();
    }

    /**
     * The width captured here is the reference for fakeDragBy, which does nothing until a fake
     * drag is active.
     */
    public void beginFakeDrag() {
        if (viewPager != null) {
            viewPagerWidth = viewPager.getWidth();
            viewPager.beginFakeDrag();
        }
    }

    /**
     * Resets the running total even when no drag was active, so the next drag starts from zero.
     */
    public void endFakeDrag() {
        if (viewPager != null && viewPager.isFakeDragging()) {
            viewPager.endFakeDrag();
        }
        currentFakeDragOffset = 0;
    }

    public int getCurrentItem() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }
	
	/**
	 * The offset picks a page to the right of the current one, and the pager position plus the
	 * offset, modulo the item count, selects the item. Example: position 51, offset 1 and seven
	 * items give 52 % 7 = 3. The unreduced position is stored for setAdapter. Without a delegate
	 * or items, the tap is only logged.
	 */
	private void delegateContentNavigationForCurrentItem(int indexOffset) {
        boolean hasTapDelegate, hasData;
        ICarouselTapDelegate carouselTapDelegate = getTapDelegate();
        hasTapDelegate = carouselTapDelegate != null;

        if(hasTapDelegate && playlistItems != null && playlistItems.size() > 0){
            currentSelectedIndex = viewPager.getCurrentItem() + indexOffset;
            ICarouselElement selectedElement = playlistItems.get(currentSelectedIndex % playlistItems.size());
            carouselTapDelegate.carouselElementWasSelected(selectedElement);
        }
        else {
            hasData = playlistItems != null && playlistItems.size() > 0;
            CDLog.getLogger().log(Level.SEVERE, "Cannot handle tap! Has delegate: " + hasTapDelegate + " Has data: " + hasData);
        }
	}

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
        // We don't need to do anything here...
    }

    /**
     * Only on tablets without a full-screen carousel is the carousel_width fraction read. At one
     * third, three pages share the width and a tap in the middle or right third adds 1 or 2. At
     * one half, a tap in the right half adds 1. Any other fraction, including the 0 kept on other
     * devices, uses the current page. Example: width 900 with thirds gives bounds 300 and 600; x
     * 450 adds 1, x 700 adds 2, and x exactly 300 or 600 adds 0.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        float viewPortPercent = 0.0F;
        int deviceTypeValue;

        deviceTypeValue = DeviceInfo.getInstance(CDApplication.getCDApplication().getApplicationContext()).getDeviceType();

        if (deviceTypeValue == (DeviceType.ANDROID_TABLET.getValue().intValue()) && (!CDApplication.getCDApplication().getInstance().getFullScreenCarouselEnabled())) {
            TypedValue viewPortPercentValue = new TypedValue();
            CDApplication.getCDApplication().getResources().getValue(R.dimen.carousel_width, viewPortPercentValue, true);
            viewPortPercent = viewPortPercentValue.getFloat();
        }

        int clickX = (int)Math.floor(motionEvent.getX());
        int imageIndexOffset = 0;
        int totalWidth = this.viewPager.getWidth();
        int viewWidth, left_bound, right_bound;

        if (Math.abs(viewPortPercent - (threeImagePageWidth)) < floatDelta) {
            // the current view containers takes up 33% of the available page space each
            viewWidth = this.viewPager.getWidth() / 3;
            left_bound = totalWidth - (viewWidth * 2);
            right_bound = totalWidth - viewWidth;
        } else if (Math.abs(viewPortPercent - (twoImagePageWidth)) < floatDelta) {
            // the currently displaying page takes up 50% of the view space available
            viewWidth = this.viewPager.getWidth() / 2;
            left_bound = totalWidth - viewWidth;
            right_bound = totalWidth;
        } else {
            this.delegateContentNavigationForCurrentItem(imageIndexOffset);
            return false;
        }

        if (clickX > left_bound && clickX < right_bound) {
            imageIndexOffset = 1;
        } else if (clickX > right_bound) {
            imageIndexOffset = 2;
        }

        this.delegateContentNavigationForCurrentItem(imageIndexOffset);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // We don't need to do anything here...
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    /**
     * INVISIBLE rather than GONE keeps the indicator's space in the layout.
     */
    private void setLoadingIndicatorVisible(boolean visible) {
        if (loadingIndicator != null) {
            if (visible) {
                loadingIndicator.setVisibility(View.VISIBLE);
            } else {
                loadingIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Jumps without animation to the last tapped position, or else to the computed start; a stored
     * index of 0 counts as none.
     */
    private void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        int position = currentSelectedIndex > 0 ? currentSelectedIndex : this.getStartingPositionFromAdapterAndDataSize(adapter, contentCount);
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Calculates and returns the starting position for a CarouselFragmentAdapter of the
     * passed in data size and PagerAdapter. When paging forever, the returned index will be
     * near the middle of the adapter's count; otherwise it is 0.
     * @param adapter The adapter to calculate starting position with.
     * @param dataSize The count of the data passed to the adapter.
     * @return The starting position.
     */
    private int getStartingPositionFromAdapterAndDataSize(PagerAdapter adapter, int dataSize) {
        // Example: count 100 and dataSize 7 give 50 - (50 % 7) = 49. A count of 0 or 1 gives 0.
        int position = (int)(adapter.getCount() * 0.5);
        if (shouldPageForever) {
            position = dataSize > 0 ? position - (position % dataSize) : position;
        } else {
            position = 0;
        }
        return position;
    }

    /**
     * The pager and progress bar must be looked up before the touch and page listeners are
     * attached, since both listener helpers are given viewPager.
     */
    private void setupView(Context context) {
        FrameLayout frame = (FrameLayout) inflate(context, R.layout.content_carousel, this);

        loadViewsFromView(frame);
        setupTouchListenerForView(viewPager);
        setupPageChangeListener(viewPager);

        setBackgroundColor(getResources().getColor( R.color.carousel_background) );

        if (shouldSetPageInset) {
            setPageInset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shouldSetPageInset) {
            setPageInset();
        }
    }

    private void setupPageChangeListener(ViewPager view) {
        if (view != null) {
            view.setOnPageChangeListener(this);
        }
    }

    /**
     * The listener returns false, so the pager still receives every touch for swiping while the
     * detector only observes. Any touch restarts the timer, so auto-advance waits a full delay
     * after the last touch.
     */
    private void setupTouchListenerForView(View view) {
        if (view != null) {
            final GestureDetector tapGestureDetector = new GestureDetector(getContext(), this);
            viewPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    restartTimedAdvance();
                    tapGestureDetector.onTouchEvent(motionEvent);
                    return false;
                }
            });
        }
    }

    private void loadViewsFromView(View view) {
        if (view != null) {
            viewPager = (ViewPager) view.findViewById(R.id.carousel_view_pager);

            int deviceTypeValue = DeviceInfo.getInstance(CDApplication.getCDApplication().getApplicationContext()).getDeviceType();

            // On tablets without a full-screen carousel, pages are spaced by a resource margin; a
            // later setPageInset replaces it with a negative half-width.
            if(deviceTypeValue == (DeviceType.ANDROID_TABLET.getValue().intValue()) &&(!CDApplication.getCDApplication().getInstance().getFullScreenCarouselEnabled())) {
                viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.carousel_margin));
            }

            // Looked up by android.R.id.progress and cast, so the layout's progress view must be
            // an AnimatingProgressBar.
            loadingIndicator = (AnimatingProgressBar) view.findViewById(android.R.id.progress);
        }
    }

    private void resetPagerToFragmentNearestMiddle() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter != null) {
            // In infinite mode middle is a multiple of contentCount, so the target has the same
            // remainder modulo the item count as the current position.
            int middle = getStartingPositionFromAdapterAndDataSize(adapter, contentCount);
            int currentPosition = viewPager.getCurrentItem();
            // Jumps without animation near the starting position. Middle 49, count 7 and current
            // 60 give 49 + 4 = 53. With no items the target is 0.
            int nextCycledPosition = contentCount > 0 ? middle + currentPosition % contentCount : 0;
            if (nextCycledPosition != currentPosition) {
                viewPager.setCurrentItem(nextCycledPosition, false);
            }
        }
    }

    /**
     * Moves one page forward with the pager's animated setCurrentItem, wrapping to 0 after the
     * last page; with fewer than two pages nothing happens. Example: count 5 at position 4 goes to
     * 0.
     */
    private void advanceContent() {
        if (viewPager != null) {
            int currentIndex = viewPager.getCurrentItem();
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();

            if (adapter != null && count > 1) {
                currentIndex = currentIndex + 1 < count ? currentIndex + 1 : 0;
                viewPager.setCurrentItem(currentIndex);
            }
        }
    }
}

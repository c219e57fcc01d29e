/*
 * Lays out every adapter item in a row along one axis, shifted back by a scroll offset, and
 * rebuilds all child views whenever the data, the adapter or the size changes. The data observer
 * and setAdapter only mark the data changed and request a layout; onLayout does the rebuild and
 * records the total content length. Touches go to a GestureDetector: drags change the scroll
 * offset, clamped to the content, and request a layout that moves the children, while a single tap
 * is matched to the child under it and reported through performItemClick.
 */
package app.tordavia.shared.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A scrolling row of adapter views (a column when android:orientation is vertical) that reports
 * taps through its OnItemClickListener. Swim lanes are short, so every item keeps its view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final boolean mVertical;
    /**
     * Pixels scrolled from the start, kept between 0 and mContentLength minus the view's length.
     */
    private int mScroll;
    /**
     * Sum of the children's measured lengths along the scroll axis, as of the last layout.
     */
    private int mContentLength;
    /**
     * Forces onLayout to discard and recreate every child.
     */
    private boolean mDataChanged;
    private final GestureDetector mGestureDetector;

    /**
     * Both callbacks only flag the change; the rebuild waits for the next layout pass.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
        // Reads android:orientation; a missing attribute means horizontal.
        mVertical = a.getInt(0, LinearLayout.HORIZONTAL) == LinearLayout.VERTICAL;
        a.recycle();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes onTouchEvent return true for it, so this view receives
                // the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distance is the previous position minus the current one, so dragging the
                // finger 30 px left gives +30 and the content moves 30 px left.
                scrollByOffset((int) (mVertical ? distanceY : distanceX));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child bounds and tap coordinates are both in this view's coordinates.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // The child index equals the adapter position, because onLayout adds one
                        // child per item in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts scrolled to its beginning.
        mScroll = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the given item is the first one shown.
     */
    @Override
    public void setSelection(int position) {
        // Positions are checked against the children, which exist only after a layout, so before
        // that this does nothing. A child's left already includes -mScroll; with mScroll 100 and
        // an item whose content start is 300, its left is 200, and adding 200 gives mScroll 300,
        // subject to the clamp.
        if (position >= 0 && position < getChildCount()) {
            View child = getChildAt(position);
            scrollByOffset(mVertical ? child.getTop() : child.getLeft());
        }
    }

    private void scrollByOffset(int delta) {
        int viewLength = mVertical ? getHeight() : getWidth();
        // With 1200 px of content in a 400 px view the range is 0 to 800; content shorter than the
        // view gives a negative upper bound, and the max makes the result 0.
        mScroll = Math.max(0, Math.min(mScroll + delta, mContentLength - viewLength));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int crossSpec = mVertical ? widthMeasureSpec : heightMeasureSpec;
        // When the cross-axis size is not exact, only adapter item 0 is measured, unconstrained,
        // and its size decides the cross axis for the whole row.
        if (MeasureSpec.getMode(crossSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View first = mAdapter.getView(0, null, this);
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (mVertical) {
                // resolveSize keeps the measured width within an AT_MOST limit.
                setMeasuredDimension(resolveSize(first.getMeasuredWidth(), widthMeasureSpec), getMeasuredHeight());
            } else {
                setMeasuredDimension(getMeasuredWidth(), resolveSize(first.getMeasuredHeight(), heightMeasureSpec));
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Children are measured with the exact cross size, so a size change needs a rebuild.
        mDataChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            removeAllViewsInLayout();
            return;
        }
        int width = right - left;
        int height = bottom - top;
        // A rebuild also happens when the number of children differs from the adapter's count.
        if (mDataChanged || getChildCount() != mAdapter.getCount()) {
            mDataChanged = false;
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No convert view is passed, so each rebuild inflates or creates every item anew.
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                // preventRequestLayout is true, so adding children during layout does not request
                // another layout.
                addViewInLayout(child, -1, params, true);
                // Each child gets the exact cross size and an unbounded size along the scroll
                // axis.
                child.measure(mVertical ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        mVertical ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        // Children are placed from -mScroll, so a scroll of 150 puts the first child's start at
        // -150.
        int offset = -mScroll;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mVertical) {
                child.layout(0, offset, width, offset + child.getMeasuredHeight());
                offset += child.getMeasuredHeight();
            } else {
                child.layout(offset, 0, offset + child.getMeasuredWidth(), height);
                offset += child.getMeasuredWidth();
            }
        }
        // offset ends at the total length minus mScroll; with three 200 px items and mScroll 150
        // it is 450, and adding 150 back gives 600.
        mContentLength = offset + mScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector sees the down even when a clickable child takes it, and the row takes
        // over once a drag starts, so such rows still scroll.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mGestureDetector.onTouchEvent(ev);
        }
        // Only ACTION_MOVE is intercepted, so a child keeps the down and, when no move arrives,
        // the up as well.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector does not consume the event, the default AdapterView handling gets it.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}

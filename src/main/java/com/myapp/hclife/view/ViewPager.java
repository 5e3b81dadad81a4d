package com.myapp.hclife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.myapp.hclife.adapter.MyPagerAdapter;

/**
 * Horizontal pager: the adapter's pages side by side, one page wide each, scrolled so one page
 * shows at a time. A horizontal swipe drags the pages and settles on the nearest (or flung-to)
 * page; taps still reach the pages. Scroll states: 0 idle, 1 dragging, 2 settling.
 */
public class ViewPager extends ViewGroup {
	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;
	private static final int SCROLL_STATE_SETTLING = 2;
	/**
	 * Scroller duration in milliseconds for settling on a page.
	 */
	private static final int SETTLE_DURATION = 300;

	private MyPagerAdapter mAdapter;
	private int mCurItem;
	private OnPageChangeListener mOnPageChangeListener;
	private int mScrollState = SCROLL_STATE_IDLE;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private float mDownX, mDownY, mLastX;
	private boolean mIsBeingDragged;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	/**
	 * Adds every page at once and shows page 0 without firing onPageSelected. Any running settle
	 * is stopped, so the scroll lands exactly on 0.
	 */
	public void setAdapter(MyPagerAdapter adapter) {
		removeAllViews();
		mAdapter = adapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mCurItem = 0;
		mScroller.forceFinished(true);
		scrollTo(0, 0);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	/** Scrolls smoothly to the page; onPageSelected fires at once if the page changes. */
	public void setCurrentItem(int item) {
		if (getChildCount() == 0)
			return;
		// Out-of-range items clamp to the first or last page; for example, 5 with 3 pages goes to
		// page 2.
		item = Math.max(0, Math.min(item, getChildCount() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		// Measured from the current scroll, so a call mid-drag or mid-settle starts where the
		// pages are. Example: page 2 at width 480 with scrollX 700 gives dx 260.
		int dx = item * getWidth() - getScrollX();
		if (dx != 0) {
			setScrollState(SCROLL_STATE_SETTLING);
			mScroller.startScroll(getScrollX(), 0, dx, 0, SETTLE_DURATION);
			invalidate();
		} else {
			// Already in place: this ends a drag state without animating.
			setScrollState(SCROLL_STATE_IDLE);
		}
		if (changed && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
	}

	/**
	 * The listener hears only real changes, never the same state twice in a row.
	 */
	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnPageChangeListener != null)
				mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// With an EXACTLY height, the pages are not measured here; height 0 then resolves to the
		// exact size.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// wrap_content: as tall as the tallest page.
			measureChildren(widthMeasureSpec, heightMeasureSpec);
			for (int i = 0; i < getChildCount(); i++)
				height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		// Every page gets the pager's exact size, so each fills one page.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		// A new size ends any settling: the page offsets it was heading for are stale.
		if (changed)
			mScroller.forceFinished(true);
		// Snaps to the current page with the new width, but only when not settling, so a plain
		// relayout does not cut a settle short.
		if (mScroller.isFinished())
			scrollTo(mCurItem * w, 0);
	}

	@Override
	public void computeScroll() {
		// Advances a settle one frame at a time; idle is reported only once the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			if (mScroller.isFinished())
				setScrollState(SCROLL_STATE_IDLE);
			else
				postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int w = getWidth();
		if (mOnPageChangeListener != null && w > 0) {
			// Example: w 480 and l 1000 give position 2, offset 40 px, fraction 0.083.
			int position = l / w;
			int offsetPixels = l - position * w;
			mOnPageChangeListener.onPageScrolled(position, (float) offsetPixels / w, offsetPixels);
		}
	}

	/** A drag starts only on a horizontal move, so a tap (even while settling) reaches the page. */
	private void startDrag() {
		mIsBeingDragged = true;
		// Stops any settle so the finger takes over from where the pages are now.
		mScroller.forceFinished(true);
		setScrollState(SCROLL_STATE_DRAGGING);
		// Keeps an enclosing ScrollView from taking the swipe.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The down stays with the children, since false is returned; only the start point is
			// kept.
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// The move must pass the slop and be more horizontal than vertical, so vertical moves
			// stay with the page or the parent.
			if (!mIsBeingDragged && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				// Restarts the drag from here, so the pages do not jump by the slop distance.
				mLastX = ev.getX();
				startDrag();
			}
			break;
		default:
			// Up and cancel end any drag before the next gesture.
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages the gesture is not taken.
		if (getChildCount() == 0)
			return false;
		// One tracker per gesture; it is recycled on up or cancel.
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		int w = getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// No vertical test here: the gesture only reaches this method when no child took it.
			if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mLastX = ev.getX();
				startDrag();
			}
			if (mIsBeingDragged) {
				// Moving the finger 30 px left raises scrollX by 30.
				int scrollX = (int) (getScrollX() + mLastX - ev.getX());
				mLastX = ev.getX();
				// Kept between the first page (0) and the last, (count-1)*w.
				scrollTo(Math.max(0, Math.min(scrollX, (getChildCount() - 1) * w)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// w > 0 guards the divisions below.
			if (mIsBeingDragged && w > 0) {
				int target = mCurItem;
				// Cancel returns to the current page; only up looks at the fling.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					// Pixels per second, the same unit as the minimum fling velocity.
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocity = mVelocityTracker.getXVelocity();
					// Example: w 480 and scrollX 1100 give page 2 and offset 0.29. A slow release
					// rounds to 2, a leftward fling goes to 3, a rightward one to 2.
					// setCurrentItem clamps page+1 past the end.
					int page = getScrollX() / w;
					float offset = (float) (getScrollX() - page * w) / w;
					// A fling goes on in its direction; a slow release settles on the nearer page.
					target = Math.abs(velocity) > mMinimumVelocity ? (velocity < 0 ? page + 1 : page)
							: Math.round(page + offset);
				}
				// Cleared before setCurrentItem, which moves the state to settling or idle.
				mIsBeingDragged = false;
				setCurrentItem(target);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Always consumed, so the rest of the gesture keeps coming here.
		return true;
	}

	/** Told about scrolling, the newly selected page, and scroll state changes (0, 1, 2). */
	public interface OnPageChangeListener {
		/**
		 * Called on every scroll change, drags and settles alike.
		 */
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}
}

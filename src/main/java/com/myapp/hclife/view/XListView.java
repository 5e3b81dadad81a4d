package com.myapp.hclife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView with pull-to-refresh and load-more. The pull header is the one header row, so data
 * row i arrives in item clicks as position i+1. Pulling the header past its height and releasing
 * fires onRefresh; pulling up at the end, or tapping the footer (added by setPullLoadEnable(true)),
 * fires onLoadMore. The owner ends either with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
	private final static int SCROLL_DURATION = 400;
	// Pulled distance needed below the last row before a release loads more.
	private final static int PULL_LOAD_MORE_DELTA = 50;
	// The header/footer move slower than the finger.
	private final static float OFFSET_RADIO = 1.8f;
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;

	/**
	 * -1 means no gesture is in progress; the next event sets the baseline.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Chooses what computeScroll animates: the header height or the footer margin.
	 */
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderView = new XListViewHeader(context);
		// Not selectable: the header row never reaches OnItemClickListener.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		// A footer tap loads more just like a pull; startLoadMore ignores it while loading.
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		// The footer is the list's only footer, so the count check makes repeated calls harmless.
		mEnablePullLoad = enable;
		if (enable && getFooterViewsCount() == 0) {
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			addFooterView(mFooterView);
		} else if (!enable && getFooterViewsCount() > 0) {
			removeFooterView(mFooterView);
		}
	}

	public void stopRefresh() {
		// Shrinks the header closed only if a refresh was running. The state is reset to normal
		// either way.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
	}

	public void stopLoadMore() {
		// Does nothing when no load is running.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// delta may be negative; setVisibleHeight stops at 0.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		// During a refresh the header keeps its refreshing state whatever the height.
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the header row at the top while it grows.
		setSelection(0);
	}

	/** Scrolls the header back: fully closed, or to its content height while refreshing. */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		// While refreshing, a header at or below its content height stays put to keep showing the
		// progress bar.
		if (height == 0 || (mPullRefreshing && height <= mHeaderView.getContentHeight()))
			return;
		int finalHeight = mPullRefreshing ? mHeaderView.getContentHeight() : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// The scroller's y stands for the height; for example, 200 to 60 while refreshing is a dy
		// of -140.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// More than 50 px past the last row means a release will load more.
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		// A closed footer has nothing to animate.
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// While loading, pulls and taps are ignored until stopLoadMore.
		if (mPullLoading)
			return;
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down since the last event.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top the header takes the move if it is already open or the finger moves down.
			// Moving back up shrinks it first. The finger's 90 px becomes 50 px of header.
			if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// Sign flipped, so pulling up grows the footer margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every action other than down and move ends the pull.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only once, until stopRefresh.
				if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// Checked apart from the header, so a list shorter than the screen can load more too.
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list itself still scrolls and handles clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		// The list's own scrolling still advances.
		super.computeScroll();
	}

	/** Implemented by the list's owner to load the first page again or the next page. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

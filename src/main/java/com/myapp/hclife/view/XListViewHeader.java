package com.myapp.hclife.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.myapp.lanfu.R;

/**
 * Pull header of XListView: a bottom-aligned container whose visible height follows the finger;
 * shows an arrow and hint while pulling, a progress bar while refreshing, and the last refresh time.
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		// The container starts at height 0, so the header is hidden until pulled.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Bottom gravity keeps the container against the header's bottom edge as its height
		// changes.
		setGravity(Gravity.BOTTOM);
		mContent = findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
	}

	/** Height at which a release starts a refresh: the fixed height of the header content. */
	public int getContentHeight() {
		// Relies on the layout giving the content a fixed height. MATCH_PARENT or WRAP_CONTENT
		// would come back as -1 or -2.
		return mContent.getLayoutParams().height;
	}

	public void setState(int state) {
		// Same state returns early, so calls on every move of a pull do not rework the views.
		if (state == mState)
			return;
		// A refresh swaps the arrow for the progress bar.
		mArrowImageView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow points up once a release would refresh.
		mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
		mHintTextView.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
		mState = state;
	}

	public void setTime(String time) {
		mTimeTextView.setText(time);
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights clamp to 0, the fully hidden header.
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// The container's layout height, 0 while closed.
		return mContainer.getLayoutParams().height;
	}
}

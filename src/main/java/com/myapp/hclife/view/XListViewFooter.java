package com.myapp.hclife.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myapp.lanfu.R;

/**
 * Load-more footer of XListView: a hint ("查看更多" / "松开载入更多") or a progress bar while loading;
 * its bottom margin grows while the list is pulled up.
 */
public class XListViewFooter extends LinearLayout {
	/**
	 * Footer states: a hint, a "release" hint, and a progress bar while loading.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContent;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContent = layout.findViewById(R.id.xlistview_footer_content);
		mProgressBar = layout.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// Loading shows only the progress bar. Every other state shows the hint, with the ready
		// text only for STATE_READY.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	public void setBottomMargin(int height) {
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		// Negative heights clamp to 0, so pushing back past closed stops there.
		lp.bottomMargin = Math.max(height, 0);
		mContent.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		// XListView reads this margin as the distance pulled up.
		return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
	}
}

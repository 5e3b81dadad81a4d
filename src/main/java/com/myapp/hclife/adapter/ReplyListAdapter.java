package com.myapp.hclife.adapter;

import android.content.Context;

import com.myapp.lanfu.R;

import java.util.HashMap;
import java.util.List;

/**
 * Replies of a repair/complaint ticket (avatar, nickname, time, body). Rows with user_group_id "1"
 * (the owner) use the user layout; the others (property staff, "3") the reply layout.
 */
public class ReplyListAdapter extends CommunityCommentAd {
	public ReplyListAdapter(Context c, List<HashMap<String, Object>> list_map) {
		super(c, list_map);
	}

	@Override
	public int getItemViewType(int position) {
		// Any other or missing user_group_id gives type 0, which uses the reply layout.
		return "1".equals(list_map.get(position).get("user_group_id")) ? 1 : 0;
	}

	@Override
	protected int rowLayout(int type) {
		return type == 1 ? R.layout.item_replylist_user : R.layout.item_replylist;
	}
}

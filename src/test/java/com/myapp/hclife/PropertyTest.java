/*
 * Exercises the community notice screens: the notice list reached from a community's detail, a
 * notice's detail with its supporters and newest comments, the full comment list, and the support
 * and comment actions. The list helpers come by static import from CommunityTest, including
 * openDetail, moreAtTheEndStops and failedRefreshShowsNoRows. A non-empty title is taken as the
 * sign that a detail request has answered. Actions that need a user are tried both logged in and
 * as a guest.
 */
package com.myapp.hclife;

import static com.myapp.hclife.CommunityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.myapp.hclife.activity.community.CommunityCommentAc;
import com.myapp.hclife.activity.community.CommunityDetails_Ac;
import com.myapp.hclife.activity.community.PropertyDetails_Ac;
import com.myapp.hclife.activity.community.PropertyList_Ac;
import com.myapp.lanfu.R;
import org.junit.Test;

public class PropertyTest extends AppTestBase {
	/**
	 * Static and package-visible so other tests can open a notice by its content_id and get it
	 * back once loaded.
	 */
	static PropertyDetails_Ac openNotice(String id) {
		PropertyDetails_Ac d = open(PropertyDetails_Ac.class, new Intent().putExtra("content_id", id));
		waitFor(() -> text(d, R.id.title).length() > 0);
		return d;
	}

	static String firstComment(Activity a) {
		LinearLayout comments = a.findViewById(R.id.comment_ly);
		// Reads row 0 of comment_ly, so it throws when the notice shows no comments.
		return ((TextView) comments.getChildAt(0).findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void noticesOfTheCommunityPageNewestFirst() {
		CommunityDetails_Ac d = openDetail(new Intent().putExtra("id", "1"));
		click(d, R.id.notice_rl);
		PropertyList_Ac list = open(PropertyList_Ac.class, started(d));
		waitFor(() -> rows(list) > 0);
		// The first page holds 10 of the 12 notices, newest first.
		assertEquals(10, rows(list));
		assertEquals("宠物文明饲养倡议", rowText(list, 0, R.id.title));
		assertEquals("2", rowText(list, 0, R.id.fllow_num));
		assertEquals("11", rowText(list, 0, R.id.comment_num));

		list.onLoadMore();
		// The second page adds only the remaining 2. Row 11 is the oldest.
		waitFor(() -> rows(list) == 12);
		assertEquals("停水通知", rowText(list, 11, R.id.title));
		// A further load past the last page must leave the count at 12.
		list.onLoadMore(); // past the last page
		waitFor(() -> true);
		assertEquals(12, rows(list));
		list.onRefresh();
		// A refresh goes back to the first page alone, so the count returns to 10.
		waitFor(() -> rows(list) == 10);

		Intent detail = tapRow(list, 1);
		assertEquals(PropertyDetails_Ac.class.getName(), detail.getComponent().getClassName());
		// Newest first, so row 1 is notice 11, one below the notice 12 at row 0.
		assertEquals("11", detail.getStringExtra("content_id"));
	}

	@Test
	public void detailShowsTheNoticeItsSupportersAndLatestComments() {
		PropertyDetails_Ac d = openNotice("12");
		assertEquals("宠物文明饲养倡议", text(d, R.id.title));
		assertEquals("2024-06-28 09:00:00", text(d, R.id.date));
		assertEquals("2", text(d, R.id.fllow_num));
		assertEquals("查看全部评论(11)", text(d, R.id.comment_num));
		assertEquals(1, ((LinearLayout) d.findViewById(R.id.head_ly)).getChildCount()); // one supporter has an avatar
		// The detail shows only 5 of the notice's 11 comments.
		assertEquals(5, ((LinearLayout) d.findViewById(R.id.comment_ly)).getChildCount());
		assertEquals("已转发到业主群。", firstComment(d));
		ImageView noAvatar = ((LinearLayout) d.findViewById(R.id.comment_ly)).getChildAt(0).findViewById(R.id.head_img);
		assertEquals(R.drawable.default_small, shadowOf(noAvatar.getDrawable()).getCreatedFromResId()); // 李四 has none

		click(d, R.id.comment_ry);
		Intent all = started(d);
		assertEquals(CommunityCommentAc.class.getName(), all.getComponent().getClassName());
		CommunityCommentAc list = open(CommunityCommentAc.class, all);
		waitFor(() -> rows(list) > 0);
		assertEquals("全部评论(11)", text(list, R.id.comment_num));
		assertEquals(10, rows(list));
		list.onLoadMore();
		waitFor(() -> rows(list) == 11);
		// Row 10, the eleventh and last, arrives only with the second page.
		assertEquals("遛狗牵绳，人人有责。", rowText(list, 10, R.id.content));
	}

	@Test
	public void commentListStopsAtItsLastPageAndAFailedRefreshShowsNoOldRows() {
		CommunityCommentAc list = open(CommunityCommentAc.class, new Intent().putExtra("id", "12"));
		waitFor(() -> rows(list) > 0);
		list.onLoadMore();
		waitFor(() -> rows(list) == 11);
		moreAtTheEndStops(list);
		failedRefreshShowsNoRows(list, server.base() + "/none");
	}

	@Test
	public void supportCountsOnce() {
		loginSeededUser();
		PropertyDetails_Ac d = openNotice("12");
		// The first support succeeds, the count goes from 2 to 3, and the user's avatar joins the
		// one already there.
		assertEquals("关注成功", toastAfter(() -> click(d, R.id.flow_ly)));
		waitFor(() -> text(d, R.id.fllow_num).equals("3"));
		assertEquals(2, ((LinearLayout) d.findViewById(R.id.head_ly)).getChildCount());
		// A repeated support is refused, and a freshly opened detail still shows 3.
		assertEquals("您已关注过了", toastAfter(() -> click(d, R.id.flow_ly)));
		assertEquals("3", text(openNotice("12"), R.id.fllow_num));
	}

	@Test
	public void aCommentIsShownOnTheDetailAndTheCommentList() {
		loginSeededUser();
		PropertyDetails_Ac d = openNotice("12");
		// The surrounding spaces are trimmed before the comment is shown.
		type(d, R.id.ed_body, "  我家的狗一直牵绳。 ");
		assertEquals("发表成功", toastAfter(() -> click(d, R.id.callback)));
		// The count in the link grows from 11 to 12 once the post is done, and the input box is
		// cleared.
		waitFor(() -> text(d, R.id.comment_num).equals("查看全部评论(12)"));
		assertEquals("", text(d, R.id.ed_body));
		assertEquals("我家的狗一直牵绳。", firstComment(d));

		CommunityCommentAc list = open(CommunityCommentAc.class, new Intent().putExtra("id", "12"));
		waitFor(() -> rows(list) > 0);
		assertEquals("全部评论(12)", text(list, R.id.comment_num));
		assertEquals("张三", rowText(list, 0, R.id.name));
		assertEquals("我家的狗一直牵绳。", rowText(list, 0, R.id.content));
	}

	@Test
	public void emptyCommentsAndGuestsAreRefused() {
		// No user is logged in for this test.
		PropertyDetails_Ac d = openNotice("11");
		type(d, R.id.ed_body, "   ");
		// Whitespace is refused before the login check, so it gets its own message rather than
		// 请先登录.
		assertEquals("请输入要评论的内容", toastAfter(() -> click(d, R.id.callback)));
		type(d, R.id.ed_body, "装修噪音太大");
		assertEquals("请先登录", toastAfter(() -> click(d, R.id.callback))); // a guest
		assertEquals("请先登录", toastAfter(() -> click(d, R.id.flow_ly)));
		// Reopening shows the original counts, so neither refused action reached the server.
		PropertyDetails_Ac again = openNotice("11");
		assertEquals("查看全部评论(1)", text(again, R.id.comment_num));
		assertEquals("1", text(again, R.id.fllow_num));
	}
}

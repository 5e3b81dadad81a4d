/*
 * Exercises the repair, complaint and proposal screens under Robolectric against the seeded stub
 * server: each test opens activities with intents, types into fields, clicks, waits for the
 * asynchronous reply and then reads back what the screens show. The private helpers at the end
 * turn an XListView into a list of strings, one per data row, built from the visible TextViews in
 * bracketed form. Taps are counted the way XListView counts, with its header as position 0. The
 * seeded user 1 owns nine tickets of both kinds. CommunityTest supplies the shared checks for the
 * last page and for a failed refresh.
 */
package com.myapp.hclife;

import static com.myapp.hclife.CommunityTest.failedRefreshShowsNoRows;
import static com.myapp.hclife.CommunityTest.moreAtTheEndStops;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.myapp.hclife.activity.community.CommunityDetails_Ac;
import com.myapp.hclife.activity.community.Community_Ac;
import com.myapp.hclife.activity.community.ProposalCommentListAc;
import com.myapp.hclife.activity.community.ProposalDetailsAc;
import com.myapp.hclife.activity.community.ProposalListAc;
import com.myapp.hclife.activity.community.ReplyListAc;
import com.myapp.hclife.activity.community.ToFeedbackActivity;
import com.myapp.hclife.activity.community.ToProposalAc;
import com.myapp.hclife.activity.my.FeedbackDetailsAc;
import com.myapp.hclife.activity.my.MyFeedbacklist;
import com.myapp.hclife.activity.my.LoginActivity;
import com.myapp.hclife.view.XListView;
import com.myapp.lanfu.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Repair/complaint tickets and proposals, from the community screens against the stub server. */
public class TicketTest extends AppTestBase {

	// ---- create ----

	@Test
	public void repairRequestAndComplaintBecomeMyTickets() {
		// A login is needed first; the next test shows that a guest's ticket is refused by the
		// server.
		loginSeededUser();
		CommunityDetails_Ac community = open(CommunityDetails_Ac.class, new Intent().putExtra("id", "1"));
		// The repair row starts the ticket form and carries the community's "id" extra over as
		// str_store_id.
		click(community, R.id.repair_rl);
		Intent i = started(community);
		assertEquals(ToFeedbackActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("str_store_id"));
		sendFeedback(open(ToFeedbackActivity.class, i), "厕所水箱漏水");

		// 投诉 on a finished ticket of mine opens the same form, without a community: it goes to mine (1)
		FeedbackDetailsAc done = open(FeedbackDetailsAc.class, new Intent().putExtra("id", "12"));
		// The content text fills only once the details have arrived, so an empty content means the
		// load has not finished yet.
		waitFor(() -> text(done, R.id.content).length() > 0);
		// Ticket 12 is finished (its reply list later gets status "1"), and only then is this
		// complaint row shown.
		assertEquals(View.VISIBLE, done.findViewById(R.id.tishi_ly).getVisibility());
		click(done, R.id.tishi_ly);
		// The intent that the details screen started is opened as is, so this form has no
		// str_store_id; the complaint still goes to the user's own list.
		sendFeedback(open(ToFeedbackActivity.class, started(done)), "维修师傅态度不好");

		MyFeedbacklist mine = open(MyFeedbacklist.class, null);
		waitFor(() -> rows(mine).size() > 0);
		// The list is newest first, so the complaint filed second is row 0 and the repair request
		// is row 1, still in the pending state.
		assertTrue(rows(mine).get(0), rows(mine).get(0).startsWith("[维修师傅态度不好]"));
		assertTrue(rows(mine).get(1), rows(mine).get(1).startsWith("[厕所水箱漏水]") && rows(mine).get(1).endsWith("[待处理]"));
		// Row 2 in XListView counting is adapter row 1, which is the repair request; its details
		// show the community it was filed from.
		FeedbackDetailsAc detail = open(FeedbackDetailsAc.class, tapRow(mine, 2));
		waitFor(() -> text(detail, R.id.content).length() > 0);
		assertEquals("厕所水箱漏水", text(detail, R.id.content));
		assertEquals("湖滨花园", text(detail, R.id.name));
	}

	/**
	 * The form must already be open. Each of the four required fields is filled before the send
	 * button, and isFinishing turning true means the server accepted the ticket and the screen
	 * closed itself.
	 */
	private static void sendFeedback(ToFeedbackActivity form, String body) {
		type(form, R.id.edit, body);
		type(form, R.id.name, "张三");
		type(form, R.id.tel_phone, "13800000001");
		type(form, R.id.add, "3幢2单元501");
		click(form, R.id.right_txt);
		waitFor(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repairRequestNeedsTextNameTelAndAddressAndALogin() {
		// No login here: the form is reached as a guest so that the server's refusal can be seen
		// at the end.
		ToFeedbackActivity form = open(ToFeedbackActivity.class, new Intent().putExtra("str_store_id", "1"));
		String[] toasts = { "请输入您的意见", "请输入联系人姓名", "请输入联系人电话", "请输入联系人地址" };
		int[] fields = { R.id.edit, R.id.name, R.id.tel_phone, R.id.add };
		// Each pass clicks send while field k is still empty and expects toast k, then fills that
		// field. This proves the validation order: with k=0 only the body is missing, with k=1 the
		// body is set but the name is missing, and so on.
		for (int k = 0; k < fields.length; k++) {
			click(form, R.id.right_txt);
			assertEquals(toasts[k], ShadowToast.getTextOfLatestToast());
			type(form, fields[k], "x");
		}
		click(form, R.id.right_txt); // all filled in, but a guest: the server refuses
		// The refusal comes from the server, asynchronously, so the toast is polled for rather
		// than read at once.
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// A refused send keeps the form open with its input.
		assertFalse(form.isFinishing());
		loginSeededUser();
		MyFeedbacklist mine = open(MyFeedbacklist.class, null);
		waitFor(() -> rows(mine).size() > 0);
		// Nine is the seeded count (see myTicketsListBothTypesAndOpensTheMatchingDetail), so the
		// refused request added no row.
		assertEquals(9, rows(mine).size()); // nothing was made
	}

	@Test
	public void proposalFromCommunityTopsItsProposalList() {
		CommunityDetails_Ac community = open(CommunityDetails_Ac.class, new Intent().putExtra("id", "1"));
		// Still a guest here; the proposal button checks the login before it opens the form.
		click(community, R.id.complaint_rl); // a guest is sent to log in
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started(community).getComponent().getClassName());

		loginSeededUser();
		click(community, R.id.complaint_rl);
		Intent i = started(community);
		assertEquals("1", i.getStringExtra("str_store_id"));
		ToProposalAc form = open(ToProposalAc.class, i);
		assertEquals("提议", text(form, R.id.name_txt));
		// Blanks alone count as empty, so the text must be trimmed before the check.
		type(form, R.id.edit, "   ");
		click(form, R.id.right_txt);
		assertEquals("请输入您的提议", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		type(form, R.id.edit, "建议增设儿童滑梯");
		click(form, R.id.right_txt);
		waitFor(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// The community screen is still open beneath the finished form, so it can start the
		// proposal list.
		click(community, R.id.proposal_ry);
		ProposalListAc list = open(ProposalListAc.class, started(community));
		waitFor(() -> rows(list).size() > 0);
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("[建议增设儿童滑梯]") && rows(list).get(0).endsWith("[待处理]"));
		// A fresh details screen is opened so that its latest-proposals block is loaded after the
		// new proposal.
		CommunityDetails_Ac again = open(CommunityDetails_Ac.class, new Intent().putExtra("id", "1"));
		ViewGroup latest = (ViewGroup) again.findViewById(R.id.comment_ly);
		waitFor(() -> latest.getChildCount() > 0);
		// dump joins the row's TextViews in order, so the body is the last bracket.
		assertTrue(dump(latest.getChildAt(0)).endsWith("[建议增设儿童滑梯]"));
		latest.getChildAt(0).performClick();
		// The expected side runs first: the list's first row (tapRow 1) gives the new proposal's
		// id, which must equal the id that the community row starts with.
		assertEquals(tapRow(list, 1).getStringExtra("id"), started(again).getStringExtra("id"));
	}

	// ---- lists ----

	@Test
	public void myTicketsListBothTypesAndOpensTheMatchingDetail() {
		loginSeededUser();
		Community_Ac communities = open(Community_Ac.class, null);
		click(communities, R.id.right_txt); // 我的业务
		MyFeedbacklist mine = open(MyFeedbacklist.class, started(communities));
		waitFor(() -> rows(mine).size() > 0);
		List<String> r = rows(mine);
		assertEquals(9, r.size()); // user 1's tickets, both types, every community, newest first
		// Row 0 is a proposal and row 4 a repair ticket, so one list holds both kinds, ordered by
		// time.
		assertEquals("[建议在清泰苑门口增设非机动车停放线。][2024-07-10 08:30:00][待处理]", r.get(0));
		assertEquals("[楼道灯坏了，晚上出入很不方便，请尽快维修。][2024-07-01 10:00:00][已解决]", r.get(4));
		// tapRow 1 is row 0, a proposal, and opens ProposalDetailsAc; tapRow 5 is row 4, a repair,
		// and opens FeedbackDetailsAc. The screen is chosen per row by its kind.
		Intent p = tapRow(mine, 1);
		assertEquals(ProposalDetailsAc.class.getName(), p.getComponent().getClassName());
		assertEquals("17", p.getStringExtra("id"));
		Intent f = tapRow(mine, 5);
		assertEquals(FeedbackDetailsAc.class.getName(), f.getComponent().getClassName());
		assertEquals("12", f.getStringExtra("id"));
	}

	@Test
	public void aFailedRefreshOfMyTicketsLeavesNoStaleRowShown() {
		loginSeededUser();
		MyFeedbacklist mine = open(MyFeedbacklist.class, null);
		waitFor(() -> rows(mine).size() > 0);
		// Rows must be showing before the failing refresh, or keeping stale rows could not be told
		// apart from clearing them.
		failedRefreshShowsNoRows(mine, server.base() + "/none");
	}

	@Test
	public void loadMorePastTheLastTicketPageStopsTheFooter() {
		loginSeededUser();
		MyFeedbacklist mine = open(MyFeedbacklist.class, null);
		waitFor(() -> rows(mine).size() > 0);
		// Nine rows are fewer than the ten a full page holds (the proposal list shows ten), so a
		// further load finds nothing.
		tapMore(mine); // nine tickets: one page, nothing more
		XListView lv = (XListView) mine.findViewById(R.id.list_view);
		// The footer is the last item of the unwrapped XListView adapter.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// A hidden spinner with a shown hint means the footer has stopped loading rather than
		// still waiting.
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
		mine.onRefresh();
		// Waiting for the progress dialog to close shows the refresh has finished; nine rows again
		// means the earlier load-more added no duplicates.
		waitFor(() -> !((BaseActivity) mine).dialog.isShowing());
		assertEquals(9, rows(mine).size());
	}

	@Test
	public void aRecycledTicketRowWithoutStatusShowsNone() {
		// The rows are built straight from maps, without the server, to test how the adapter
		// reuses views.
		java.util.HashMap<String, Object> done = new java.util.HashMap<>(), bare = new java.util.HashMap<>();
		done.put("body", "楼道灯坏了");
		done.put("ctime", "2024-07-01 10:00:00");
		done.put("status", "1");
		done.put("status_name", "已解决");
		bare.put("body", "门禁坏了");
		bare.put("ctime", "2024-07-02 09:00:00");
		bare.put("status", "0");
		bare.put("status_name", "");
		ListAdapter ad = new com.myapp.hclife.adapter.Feedback_Adapter(org.robolectric.RuntimeEnvironment.getApplication(), List.of(done, bare));
		// A null convertView makes the adapter inflate a fresh row.
		View row = ad.getView(0, null, null);
		assertEquals("[楼道灯坏了][2024-07-01 10:00:00][已解决]", dump(row));
		// Row 0's view is reused here. Because dump skips children that are not visible, an empty
		// status_name must hide the status view: a view left visible with stale text would add
		// "[已解决]", and one that was only emptied would add "[]".
		assertEquals("[门禁坏了][2024-07-02 09:00:00]", dump(ad.getView(1, row, null)));
	}

	@Test
	public void proposalListPagesAndOpensDetail() {
		CommunityDetails_Ac community = open(CommunityDetails_Ac.class, new Intent().putExtra("id", "1"));
		click(community, R.id.proposal_ry);
		ProposalListAc list = open(ProposalListAc.class, started(community));
		waitFor(() -> rows(list).size() > 0);
		// The first page holds ten rows; onLoadMore then appends the second page.
		assertEquals(10, rows(list).size());
		assertEquals("[希望物业在节假日组织业主联欢活动。][2024-06-11 10:10:00][待处理]", rows(list).get(0));
		list.onLoadMore();
		waitFor(() -> rows(list).size() > 10);
		// Row 10, the first row of page 2, is the oldest proposal; tapRow 11 is that same row, and
		// it opens proposal id 1.
		assertEquals("[建议在小区东门增设电动车充电桩，方便业主充电。][2024-06-01 09:00:00][已解决]", rows(list).get(10));
		Intent d = tapRow(list, 11);
		assertEquals(ProposalDetailsAc.class.getName(), d.getComponent().getClassName());
		assertEquals("1", d.getStringExtra("id"));
	}

	@Test
	public void proposalListStopsAtItsLastPageAndAFailedRefreshShowsNoOldRows() {
		ProposalListAc list = open(ProposalListAc.class, new Intent().putExtra("str_store_id", "1"));
		waitFor(() -> rows(list).size() > 0);
		list.onLoadMore();
		waitFor(() -> rows(list).size() > 10);
		// Both pages are loaded first so that the end-of-list check runs on the true last page.
		moreAtTheEndStops(list);
		failedRefreshShowsNoRows(list, server.base() + "/none");
	}

	// ---- details and replies ----

	@Test
	public void ticketDetailsShowStateThreadAndPhotos() {
		loginSeededUser();
		// Ticket 13 is in progress, unlike 12, so it shows the reply box and no verdict buttons.
		FeedbackDetailsAc repair = open(FeedbackDetailsAc.class, new Intent().putExtra("id", "13"));
		waitFor(() -> text(repair, R.id.content).length() > 0);
		assertEquals("业务订单号：13", text(repair, R.id.order_id));
		assertEquals("物业回复(2)", text(repair, R.id.reply_num));
		assertTrue(dump(repair.findViewById(R.id.reply_ly)).contains("[湖滨花园物业服务中心][2024-07-02 12:30:00][维修师傅已上门查看"));
		assertEquals(View.VISIBLE, repair.findViewById(R.id.callback_ly).getVisibility()); // in progress: reply box
		assertEquals(View.GONE, repair.findViewById(R.id.comment_ly).getVisibility());
		assertEquals(View.VISIBLE, repair.findViewById(R.id.head_img3).getVisibility()); // three photos

		ProposalDetailsAc proposal = open(ProposalDetailsAc.class, new Intent().putExtra("id", "1"));
		waitFor(() -> text(proposal, R.id.content).length() > 0);
		assertEquals("建议在小区东门增设电动车充电桩，方便业主充电。", text(proposal, R.id.content));
		assertEquals("互动回复(12)", text(proposal, R.id.reply_num));
		// The count says 12, but the details screen lists only five replies.
		assertEquals(5, ((ViewGroup) proposal.findViewById(R.id.reply_ly)).getChildCount()); // the latest five
		assertEquals(View.GONE, proposal.findViewById(R.id.callback_ly).getVisibility()); // finished
		// Proposal 1 is user 1's own, finished and not yet rated, so the verdict buttons show;
		// proposal 3 below belongs to someone else.
		assertEquals(View.VISIBLE, proposal.findViewById(R.id.comment_ly).getVisibility()); // mine, not rated
		assertEquals(View.VISIBLE, proposal.findViewById(R.id.head_img2).getVisibility());

		ProposalDetailsAc others = open(ProposalDetailsAc.class, new Intent().putExtra("id", "3"));
		waitFor(() -> text(others, R.id.content).length() > 0);
		assertEquals(View.GONE, others.findViewById(R.id.comment_ly).getVisibility()); // not mine: no verdict
	}

	@Test
	public void replyListsPageTheThreads() {
		loginSeededUser();
		FeedbackDetailsAc repair = open(FeedbackDetailsAc.class, new Intent().putExtra("id", "12"));
		waitFor(() -> text(repair, R.id.content).length() > 0);
		click(repair, R.id.reply_txt);
		Intent i = started(repair);
		// The status is passed on so that the reply list can hide its reply box for a finished
		// ticket.
		assertEquals("1", i.getStringExtra("status"));
		ReplyListAc replies = open(ReplyListAc.class, i);
		waitFor(() -> rows(replies).size() > 0);
		// The reply list is newest first: the property's answer is at 16:00, before the user's
		// reply at 12:00.
		assertEquals("物业回复(3)", text(replies, R.id.comment_num));
		assertEquals("[湖滨花园物业服务中心][2024-07-01 16:00:00][楼道灯已更换完毕。]", rows(replies).get(0));
		assertEquals("[张三][2024-07-01 12:00:00][好的，我下午在家。]", rows(replies).get(1));
		assertEquals(View.GONE, replies.findViewById(R.id.callback_ly).getVisibility()); // finished

		ProposalDetailsAc proposal = open(ProposalDetailsAc.class, new Intent().putExtra("id", "1"));
		waitFor(() -> text(proposal, R.id.content).length() > 0);
		click(proposal, R.id.reply_txt);
		ProposalCommentListAc all = open(ProposalCommentListAc.class, started(proposal));
		waitFor(() -> rows(all).size() > 0);
		assertEquals("全部回复(12)", text(all, R.id.comment_num));
		assertEquals(10, rows(all).size());
		all.onLoadMore();
		waitFor(() -> rows(all).size() > 10);
		// Row 11, the twelfth and last reply, is reached only after the second page. The first
		// bracketed field is stripped so that only the time and body are compared.
		assertEquals("[2024-06-03 10:00:00][很赞同，充电桩确实不够用。]", rows(all).get(11).replaceFirst("^\\[[^\\]]*\\]", ""));
	}

	@Test
	public void replyListsStopAtTheirLastPageAndAFailedRefreshShowsNoOldRows() {
		loginSeededUser();
		ReplyListAc replies = open(ReplyListAc.class, new Intent().putExtra("id", "12").putExtra("status", "1"));
		waitFor(() -> rows(replies).size() > 0);
		// Ticket 12 has three replies, a single page, so its first page is already the last.
		moreAtTheEndStops(replies);
		failedRefreshShowsNoRows(replies, server.base() + "/none");
		// Proposal 1 has twelve comments, so two pages are loaded before the end check.
		ProposalCommentListAc all = open(ProposalCommentListAc.class, new Intent().putExtra("id", "1"));
		waitFor(() -> rows(all).size() > 0);
		all.onLoadMore();
		waitFor(() -> rows(all).size() > 10);
		moreAtTheEndStops(all);
		failedRefreshShowsNoRows(all, server.base() + "/none");
	}

	@Test
	public void replyOnOpenTicketsButNotBlank() {
		loginSeededUser();
		FeedbackDetailsAc repair = open(FeedbackDetailsAc.class, new Intent().putExtra("id", "13"));
		waitFor(() -> text(repair, R.id.content).length() > 0);
		type(repair, R.id.ed_body, "  ");
		// Nothing is sent here: the count below goes from 2 to 3, a single new reply.
		click(repair, R.id.callback); // blank: nothing is sent
		type(repair, R.id.ed_body, "师傅几点到？");
		click(repair, R.id.callback);
		waitFor(() -> text(repair, R.id.reply_num).equals("物业回复(3)"));
		// The input is cleared after a successful send.
		assertEquals("", text(repair, R.id.ed_body));
		click(repair, R.id.reply_txt);
		ReplyListAc replies = open(ReplyListAc.class, started(repair));
		waitFor(() -> rows(replies).size() > 0);
		assertTrue(rows(replies).get(0).endsWith("[师傅几点到？]"));
		tapMore(replies); // nothing more; the reply is still listed from page 1
		type(replies, R.id.ed_body, "好的");
		click(replies, R.id.callback);
		// Four replies are the two seeded, the first sent above and this one. The new reply must
		// appear once at the top even after an empty load-more.
		waitFor(() -> rows(replies).size() == 4);
		assertTrue(rows(replies).get(0).endsWith("[好的]"));

		// Proposal 7 starts without replies (its count becomes 1) and is still open, so it shows
		// the reply box.
		ProposalDetailsAc proposal = open(ProposalDetailsAc.class, new Intent().putExtra("id", "7"));
		waitFor(() -> text(proposal, R.id.content).length() > 0);
		assertEquals(View.VISIBLE, proposal.findViewById(R.id.callback_ly).getVisibility());
		type(proposal, R.id.ed_body, "可以加单杠");
		click(proposal, R.id.callback);
		waitFor(() -> text(proposal, R.id.reply_num).equals("互动回复(1)"));
		assertTrue(dump(proposal.findViewById(R.id.reply_ly)).endsWith("[可以加单杠]"));
		click(proposal, R.id.reply_txt);
		ProposalCommentListAc all = open(ProposalCommentListAc.class, started(proposal));
		waitFor(() -> rows(all).size() > 0);
		// An empty load-more before replying must not stop the new comment from appearing at the
		// top with the count at 2.
		tapMore(all);
		type(all, R.id.ed_body, "还有双杠");
		click(all, R.id.callback);
		waitFor(() -> text(all, R.id.comment_num).equals("全部回复(2)"));
		assertTrue(rows(all).get(0).endsWith("[还有双杠]"));
	}

	@Test
	public void evaluateFinishedTicketsOnce() {
		loginSeededUser();
		// Two screens on the same finished ticket both load with the verdict buttons showing.
		FeedbackDetailsAc stale = open(FeedbackDetailsAc.class, new Intent().putExtra("id", "12"));
		FeedbackDetailsAc repair = open(FeedbackDetailsAc.class, new Intent().putExtra("id", "12"));
		waitFor(() -> text(repair, R.id.content).length() > 0 && text(stale, R.id.content).length() > 0);
		assertEquals(View.VISIBLE, repair.findViewById(R.id.comment_ly).getVisibility());
		click(repair, R.id.zan);
		// The verdict label is filled only from the server's answer, so it is polled for.
		waitFor(() -> text(repair, R.id.comment_txt).equals("已赞"));
		assertEquals(View.GONE, repair.findViewById(R.id.comment_ly).getVisibility());
		click(stale, R.id.cai); // a second verdict, from a screen still showing the buttons, is refused
		waitFor(() -> "您已评价过了".equals(ShadowToast.getTextOfLatestToast()));

		ProposalDetailsAc proposal = open(ProposalDetailsAc.class, new Intent().putExtra("id", "1"));
		waitFor(() -> text(proposal, R.id.content).length() > 0);
		click(proposal, R.id.cai);
		waitFor(() -> text(proposal, R.id.comment_txt).equals("踩"));
		assertEquals(View.GONE, proposal.findViewById(R.id.comment_ly).getVisibility());
		// A new screen loads the verdict from the server, which proves it was stored rather than
		// only shown.
		ProposalDetailsAc again = open(ProposalDetailsAc.class, new Intent().putExtra("id", "1"));
		waitFor(() -> text(again, R.id.content).length() > 0);
		assertEquals("踩", text(again, R.id.comment_txt));
	}

	// ---- helpers ----

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The rows the list screen shows (without the XListView header and footer), as their visible texts. */
	private static List<String> rows(Activity a) {
		// The header and footer live in the HeaderViewListAdapter wrapper, so reading the wrapped
		// adapter gives the data rows only.
		XListView lv = (XListView) a.findViewById(R.id.list_view);
		ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> r = new ArrayList<String>();
		for (int k = 0; k < ad.getCount(); k++)
			r.add(dump(ad.getView(k, null, lv)));
		return r;
	}

	/** Taps list row n (1 = first, as XListView counts its header as 0) and returns the screen it starts. */
	private static Intent tapRow(Activity a, int n) {
		XListView lv = (XListView) a.findViewById(R.id.list_view);
		// Position and id are both n. Position 0 is the header, so n=1 is the first data row.
		lv.performItemClick(null, n, n);
		return started(a);
	}

	/** Taps the list's 查看更多 footer. */
	private static void tapMore(Activity a) {
		XListView lv = (XListView) a.findViewById(R.id.list_view);
		// The footer is the last item of the outer adapter, and clicking its view starts the load.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	private static String dump(View v) {
		// A TextView gives its text in brackets. Groups join their visible children in order, and
		// any other view gives "". For example, a row with a body, a time and a hidden status
		// gives "[body][time]".
		if (v instanceof TextView) return "[" + ((TextView) v).getText() + "]";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				if (((ViewGroup) v).getChildAt(k).getVisibility() == View.VISIBLE) b.append(dump(((ViewGroup) v).getChildAt(k)));
		return b.toString();
	}
}

/*
 * Exercises the community screens against the stub server. These are the region list with paging,
 * the detail screen with proposals and an advert carousel, check-in, and moving away. The @Before
 * method drops the cached regions and district and fixes a location, so each list opens on the
 * region the server picks for that position (上城区 by default). Helpers address XListView data rows
 * one position past the pull header. Waits key off the latest dialog closing, a toast appearing,
 * or a row count. Some tests point Contants.rul at a path that fails, or replace server handlers
 * with server.on, to steer a request's answer.
 */
package com.myapp.hclife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.myapp.hclife.activity.ActivityAc;
import com.myapp.hclife.activity.community.CheckIn_Ac;
import com.myapp.hclife.activity.community.CommunityDetails_Ac;
import com.myapp.hclife.activity.community.Community_Ac;
import com.myapp.hclife.activity.community.Move_Ac;
import com.myapp.hclife.activity.community.PropertyList_Ac;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.view.ViewPager;
import com.myapp.hclife.view.XListView;
import com.myapp.hclife.view.XListViewFooter;
import com.myapp.hclife.view.XListViewHeader;
import com.myapp.lanfu.R;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

public class CommunityTest extends AppTestBase {
	@Before
	public void noCachedRegions() {
		// The region cache is static, so without this a list opened in an earlier test would skip
		// the region request.
		MyApplication.list_Region = null;
		MyApplication app = MyApplication.getInstance();
		app.district = app.district_id = "";
		app.mLatitude = "30.2741";
		// A test may overwrite these coordinates before opening the list to land in another
		// region.
		app.mLontitude = "120.1551";
	}

	/** The row view the list shows for data row i (the pull header is position 0). */
	static View row(Activity a, int i) {
		XListView list = a.findViewById(R.id.list_view);
		// Position 0 is the pull header, so data row i sits at adapter position i+1.
		return list.getAdapter().getView(i + 1, null, list);
	}

	static String rowText(Activity a, int i, int id) {
		return ((TextView) row(a, i).findViewById(id)).getText().toString();
	}

	static int rows(Activity a) {
		XListView list = a.findViewById(R.id.list_view);
		// The adapter count includes the header and footer. For example, a count of 12 with one
		// header and one footer gives 10 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The data row whose given field shows that text. */
	static int find(Activity a, int id, String shown) {
		// Builds every row's view in turn and stops at the first match. It throws AssertionError
		// if no row shows that text.
		for (int i = 0; i < rows(a); i++)
			if (rowText(a, i, id).equals(shown))
				return i;
		throw new AssertionError("no row " + shown);
	}

	static Intent tapRow(Activity a, int i) {
		XListView list = a.findViewById(R.id.list_view);
		// Uses the same i+1 offset for position and id. The result is the intent the activity
		// started last, or null if the tap started nothing.
		list.performItemClick(row(a, i), i + 1, i + 1);
		return started(a);
	}

	static Community_Ac openList() {
		Community_Ac list = open(Community_Ac.class, new Intent());
		// A non-zero row count shows the region and the first page have both answered.
		waitFor(() -> rows(list) > 0);
		return list;
	}

	static CommunityDetails_Ac openDetail(Intent intent) {
		CommunityDetails_Ac d = open(CommunityDetails_Ac.class, intent);
		waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing()); // closed after the adverts came
		return d;
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String toastAfter(Runnable r) {
		ShadowToast.reset();
		r.run();
		// Resetting first means only a toast raised by r ends the wait. The wait fails after 10
		// seconds if none comes.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Confirms the message dialog that a request's answer opened; returns its message. */
	static String confirm() {
		// The progress dialog is itself an AlertDialog, so this waits until the latest one is the
		// answer's message dialog.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is already true, so this only idles the main looper once, letting the
		// button's handler run.
		waitFor(() -> true);
		return msg;
	}

	/** Refreshes the list while its request fails (answered from url): no row of the old list may stay shown. */
	static void failedRefreshShowsNoRows(Activity a, String url) {
		String api = Contants.rul;
		// Every request made by this refresh goes to the failing base. The original base is put
		// back afterwards.
		Contants.rul = url;
		((XListView.IXListViewListener) a).onRefresh();
		waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		XListView lv = a.findViewById(R.id.list_view);
		// Any child that is neither the header nor the footer would be a stale data row.
		for (int k = 0; k < lv.getChildCount(); k++) // only the pull header and the footer
			assertTrue(lv.getChildAt(k) instanceof XListViewHeader || lv.getChildAt(k) instanceof XListViewFooter);
		Contants.rul = api;
	}

	/** Taps the 查看更多 footer on the list's last page: no request is made, and the footer stops loading. */
	static void moreAtTheEndStops(Activity a) {
		XListView lv = a.findViewById(R.id.list_view);
		// The 查看更多 footer is the adapter's last position.
		View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		more.performClick();
		waitFor(() -> true);
		// An invisible progress bar means the footer is not left in its loading state.
		assertEquals(View.INVISIBLE, more.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	@Test
	public void listPagesThroughTheRegionAndARegionPickStartsAgain() {
		// Built through a controller so the test can drive the pause/restart cycle below.
		ActivityController<Community_Ac> c = Robolectric.buildActivity(Community_Ac.class, new Intent()).setup();
		Community_Ac list = c.get(); // a guest: no login needed
		waitFor(() -> rows(list) > 0);
		assertEquals("上城区", text(list, R.id.top_txt));
		// The first page holds 10 rows. Load-more bringing the total to 13 means the region's
		// second and last page has 3.
		assertEquals(10, rows(list));
		assertEquals("东坡小区", rowText(list, 0, R.id.name_txt)); // nearest first
		assertEquals("我要入住", rowText(list, find(list, R.id.name_txt, "湖滨花园"), R.id.check_in));

		list.onLoadMore();
		waitFor(() -> rows(list) == 13);
		// Returning from another screen reloads from page 1, so the count falls back to 10.
		c.pause().stop().restart().start().resume(); // back from another screen: page 1 again
		waitFor(() -> rows(list) == 10);
		list.onLoadMore();
		waitFor(() -> rows(list) == 13);
		list.onLoadMore(); // past the last page: nothing more comes
		waitFor(() -> true);
		assertEquals(13, rows(list));

		click(list, R.id.top_txt);
		// Item 0 of the region dialog is 西湖区. Picking it restarts paging in that region, which
		// holds 2 communities.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> rows(list) == 2);
		assertEquals("西湖区", text(list, R.id.top_txt));
		assertEquals("龙井山庄", rowText(list, 0, R.id.name_txt));

		Intent detail = tapRow(list, 0);
		assertEquals(CommunityDetails_Ac.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the community id as the string extra "id".
		assertEquals("15", detail.getStringExtra("id"));
	}

	@Test
	public void theLastPageStopsLoadMoreAndFailedRequestsCloseTheDialogAndShowNoOldRows() {
		Community_Ac list = openList();
		list.onLoadMore();
		waitFor(() -> rows(list) == 13);
		moreAtTheEndStops(list);
		// The stub server does not answer "/none", so requests to it fail.
		failedRefreshShowsNoRows(list, server.base() + "/none");
		list.onRefresh();
		waitFor(() -> rows(list) == 10);
		// Left unrestored on purpose: the next test's @Before points Contants at the new server
		// again.
		Contants.rul = server.base() + "/none"; // the region request fails
		open(Community_Ac.class, new Intent());
		// The new list's region request fails, and the test passes only if its dialog still
		// closes.
		waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void distanceIsShownInKilometres() throws Exception {
		MyApplication.getInstance().mLatitude = "30.3045"; // 1.5 km south of 运河人家, in 拱墅区
		MyApplication.getInstance().mLontitude = "120.1450";
		Community_Ac list = openList();
		assertEquals("拱墅区", text(list, R.id.top_txt));
		// The distance text is read from the private list_data field by reflection. The field's
		// name and element type must match for this to work.
		Field f = Community_Ac.class.getDeclaredField("list_data");
		f.setAccessible(true);
		HashMap<String, Object> only = ((List<HashMap<String, Object>>) f.get(list)).get(0);
		assertEquals("运河人家", only.get("store_name"));
		// A distance of 1.5 km renders with one decimal and a "km" suffix.
		assertEquals("1.5km", only.get("distance"));
	}

	@Test
	public void detailShowsTheCommunityItsProposalsAndAdvertsAndItsButtonsOpenTheirScreens() {
		CommunityDetails_Ac d = openDetail(new Intent().putExtra("id", "1"));
		assertEquals("湖滨花园", text(d, R.id.name));
		assertEquals("住宅小区", text(d, R.id.type));
		assertEquals("0571-87000001", text(d, R.id.tel_phone));
		assertEquals("上城区湖滨路18号", text(d, R.id.add_txt));
		LinearLayout proposals = d.findViewById(R.id.comment_ly);
		// Community 1 has five proposals, each inflated as one child of comment_ly.
		assertEquals(5, proposals.getChildCount());
		assertEquals("希望物业在节假日组织业主联欢活动。", ((TextView) proposals.getChildAt(0).findViewById(R.id.content)).getText().toString());
		ViewPager pager = d.findViewById(R.id.viewpager);
		// With three adverts the pager holds three pages, img_ly3 shows and img_ly4 stays gone.
		assertEquals(3, pager.getChildCount());
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_ly3).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.img_ly4).getVisibility());

		click(d, R.id.notice_rl);
		Intent notices = started(d);
		assertEquals(PropertyList_Ac.class.getName(), notices.getComponent().getClassName());
		// Both buttons pass the community id on as "str_store_id".
		assertEquals("1", notices.getStringExtra("str_store_id"));
		click(d, R.id.move_rl);
		Intent move = started(d);
		assertEquals(Move_Ac.class.getName(), move.getComponent().getClassName());
		assertEquals("1", move.getStringExtra("str_store_id"));

		// Community 4 has no adverts, so the carousel is hidden and no proposals are shown.
		CommunityDetails_Ac none = openDetail(new Intent().putExtra("id", "4")); // no adverts
		assertEquals("凤起公寓", text(none, R.id.name));
		assertEquals(View.GONE, none.findViewById(R.id.viewpager).getVisibility());
		assertEquals(0, ((LinearLayout) none.findViewById(R.id.comment_ly)).getChildCount());
	}

	@Test
	public void anEmptyAdvertListHidesTheCarouselAndSixAdvertsAllShow() {
		// An empty advert answer must hide the carousel just as community 4's lack of adverts
		// does.
		server.on("StoreCommunity/GetAdvert", q -> new ArrayList<>());
		CommunityDetails_Ac none = openDetail(new Intent().putExtra("id", "1"));
		assertEquals(View.GONE, none.findViewById(R.id.viewpager).getVisibility());
		List<Object> six = new ArrayList<>();
		// Six adverts, each with an image and a link, exercise a carousel one larger than the
		// seeded three.
		for (int k = 1; k <= 6; k++)
			six.add(StubServer.map("image", server.image("adv" + k), "link_url", server.url("/articlemobile/index/detail?content_id=101")));
		server.on("StoreCommunity/GetAdvert", q -> six);
		CommunityDetails_Ac d = openDetail(new Intent().putExtra("id", "1"));
		ViewPager pager = d.findViewById(R.id.viewpager);
		assertEquals(6, pager.getChildCount());
		// Moving to page 5 makes img_ly5 visible, as the sixth advert has no thumbnail.
		pager.setCurrentItem(5); // the sixth advert has no thumbnail
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_ly5).getVisibility());
	}

	@Test
	public void aFailedDetailRequestClosesTheDialog() {
		// The server is down before the screen opens. openDetail's wait passes only if the dialog
		// closes on failure.
		server.stop();
		openDetail(new Intent().putExtra("id", "1")); // waits for the dialog to close
	}

	@Test
	public void leavingTheDetailEndsItsAdvertRotation() {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<CommunityDetails_Ac> c = Robolectric.buildActivity(CommunityDetails_Ac.class, new Intent().putExtra("id", "1")).setup();
		waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		List<Thread> rotation = new ArrayList<>(Thread.getAllStackTraces().keySet());
		rotation.removeAll(before);
		// Of the threads created since the snapshot, only those whose stack mentions
		// CommunityDetails_Ac count as the rotation.
		rotation.removeIf(t -> !Arrays.toString(t.getStackTrace()).contains(CommunityDetails_Ac.class.getName()));
		assertEquals(1, rotation.size());
		c.pause().stop().destroy();
		// Destroying the screen must end that thread. A thread still alive after 10 seconds fails
		// the test.
		waitFor(() -> !rotation.get(0).isAlive());
	}

	@Test
	public void anAdvertOpensItsActivityPage() throws Exception {
		CommunityDetails_Ac d = openDetail(new Intent().putExtra("id", "1"));
		ViewPager pager = d.findViewById(R.id.viewpager);
		// Page 1 is the second advert, whose link ends in content_id=102.
		pager.getChildAt(1).performClick();
		Intent page = started(d);
		assertEquals(ActivityAc.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra("url");
		assertEquals(server.base() + "/articlemobile/index/detail?content_id=102", url);

		ActivityAc ac = open(ActivityAc.class, page);
		assertEquals(url, shadowOf((WebView) ac.findViewById(R.id.webview)).getLastLoadedUrl());
		// Fetches the page straight from the server. The "\\A" delimiter makes next() return the
		// whole body.
		try (Scanner in = new Scanner(new URL(url).openStream(), StandardCharsets.UTF_8.name())) {
			assertTrue(in.useDelimiter("\\A").next().contains("夏季消暑活动"));
		}
	}

	@Test
	public void checkInMakesTheUserAResident() {
		loginSeededUser();
		Community_Ac list = openList();
		int i = find(list, R.id.name_txt, "清泰苑");
		// The seeded user already lives in 湖滨花园, so that row shows 已入住 while 清泰苑 still offers
		// 我要入住.
		assertEquals("已入住", rowText(list, find(list, R.id.name_txt, "湖滨花园"), R.id.check_in));
		assertEquals("我要入住", rowText(list, i, R.id.check_in));
		row(list, i).findViewById(R.id.check_in).performClick();
		Intent intent = started(list);
		assertEquals(CheckIn_Ac.class.getName(), intent.getComponent().getClassName());

		CheckIn_Ac in = open(CheckIn_Ac.class, intent);
		type(in, R.id.name_edit, "张三");
		type(in, R.id.phone_edit, "13800000001");
		type(in, R.id.add_edit, "3幢201室");
		click(in, R.id.check_in);
		assertEquals("入住成功，欢迎入住清泰苑", confirm());
		// After a successful check-in the screen opens the detail of community "2" and finishes.
		Intent back = started(in);
		assertEquals(CommunityDetails_Ac.class.getName(), back.getComponent().getClassName());
		assertEquals("2", back.getStringExtra("id"));
		assertTrue(in.isFinishing());

		// A fresh list must reflect the new residency from the server.
		Community_Ac again = openList();
		assertEquals("已入住", rowText(again, find(again, R.id.name_txt, "清泰苑"), R.id.check_in));
	}

	@Test
	public void checkInChecksItsFieldsAndTheServerRefusesGuestsAndResidents() {
		CheckIn_Ac in = open(CheckIn_Ac.class, new Intent().putExtra("store_id", "2"));
		// Checks run in order: name, phone, address, then the server. A ten-digit phone is refused
		// before the address is looked at.
		assertEquals("请填写正确的业主名", toastAfter(() -> click(in, R.id.check_in)));
		type(in, R.id.name_edit, "张三");
		type(in, R.id.phone_edit, "1380000000");
		assertEquals("请填写正确的业主电话", toastAfter(() -> click(in, R.id.check_in)));
		type(in, R.id.phone_edit, "13800000001");
		assertEquals("请填写正确的业主地址", toastAfter(() -> click(in, R.id.check_in)));
		type(in, R.id.add_edit, "3幢201室");
		// All fields pass the local checks, so this refusal comes from the server because no user
		// is logged in.
		assertEquals("请先登录", toastAfter(() -> click(in, R.id.check_in))); // a guest

		loginSeededUser();
		// Store 1 is where the seeded user already lives, so the server refuses and the screen
		// stays open.
		CheckIn_Ac home = open(CheckIn_Ac.class, new Intent().putExtra("store_id", "1"));
		type(home, R.id.name_edit, "张三");
		type(home, R.id.phone_edit, "13800000001");
		type(home, R.id.add_edit, "1幢101室");
		assertEquals("您已入住该社区", toastAfter(() -> click(home, R.id.check_in)));
		assertFalse(home.isFinishing());
	}

	@Test
	public void moveAwayEndsTheResidency() {
		loginSeededUser();
		CommunityDetails_Ac d = openDetail(new Intent().putExtra("id", "1"));
		click(d, R.id.move_rl);
		Move_Ac move = open(Move_Ac.class, started(d));
		// The name field shows the user's login name, which loginSeededUser sets to the phone
		// number.
		assertEquals("13800000001", text(move, R.id.name));
		// An empty reason is refused locally, before any request is made.
		assertEquals("请填写迁出理由", toastAfter(() -> click(move, R.id.send)));
		type(move, R.id.comment_content, "工作调动");
		click(move, R.id.send);
		assertEquals("您已迁出湖滨花园", confirm());
		assertEquals(Community_Ac.class.getName(), started(move).getComponent().getClassName());
		assertTrue(move.isFinishing());

		Community_Ac list = openList();
		assertEquals("我要入住", rowText(list, find(list, R.id.name_txt, "湖滨花园"), R.id.check_in));
		Move_Ac again = open(Move_Ac.class, new Intent().putExtra("str_store_id", "1"));
		type(again, R.id.comment_content, "工作调动");
		// Once moved out, a second move-out from the same community is refused by the server.
		assertEquals("您尚未入住该社区", toastAfter(() -> click(again, R.id.send)));
	}
}

/*
 * Drives the dine-in screens under Robolectric against the server from AppTestBase: the store list
 * with its paging and filters, store detail and comments, the table and mealtime picker, the menu
 * and the booking order. Each test checks both what the screens show and what the server records.
 * Helpers read rows straight from list adapters, find seat buttons by label, and post signed
 * requests directly to place or read back orders. Several tests change the server's answers with
 * server.on, or stop it, to reach failure paths. Booking choices travel through MyApplication
 * statics, and the @Before step clears the cached region and cuisine lists.
 */
package com.myapp.hclife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import com.myapp.hclife.activity.ImageActivity;
import com.myapp.hclife.activity.comment.CommentLilstAc;
import com.myapp.hclife.adapter.Comment_Adapter;
import com.myapp.hclife.activity.diancan.DianCaiAc_DC;
import com.myapp.hclife.activity.diancan.DingCanActivity;
import com.myapp.hclife.activity.diancan.Merchant_DetailsAc;
import com.myapp.hclife.activity.diancan.Order_DC;
import com.myapp.hclife.activity.diancan.XuanZhuoAc;
import com.myapp.hclife.activity.my.LoginActivity;
import com.myapp.hclife.activity.my.MyOrderAc;
import com.myapp.hclife.entity.Product;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Fail;
import stubserver.Handler;
import stubserver.StubServer;

/** Dine-in: store list, store detail and comments, table and mealtime, menu, booking order. */
public class DineInTest extends AppTestBase {

	/**
	 * Without this reset a test would start with the previous test's lookups already loaded, and
	 * waits such as the one on list_Region would pass at once.
	 */
	@Before
	public void clearCaches() {
		MyApplication.list_Region = null;
		MyApplication.list_kouwei = null;
	}

	/** The rows the list's adapter draws. */
	private static List<View> rows(ListView list) {
		// A list with header or footer views wraps its adapter, and unwrapping keeps those extra
		// views out of the rows.
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<View> out = new ArrayList<>();
		// Each row is built afresh with a throwaway parent, so it reflects the adapter's data even
		// before the list lays out children. A null adapter gives an empty list.
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(a.getView(i, null, new FrameLayout(list.getContext())));
		return out;
	}

	/** The text of view id in each row of the list. */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (View row : rows(list))
			out.add(((TextView) row.findViewById(id)).getText().toString());
		return out;
	}

	/**
	 * Today plus ahead days in the yyyy-MM-dd form that table_Date and an order's pre_day are
	 * compared with; day(1) is tomorrow.
	 */
	private static String day(int ahead) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, ahead);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Posts one call the way the app signs it; returns the answer's text. */
	static String call(String app, String cls, String... kv) throws Exception {
		// The sign is the MD5, via Utils.stringTomd5, of app, class and Contants.MIYAO joined.
		// Values after it are URL-encoded in key and value pairs, so an odd count of kv throws
		// ArrayIndexOutOfBoundsException.
		StringBuilder body = new StringBuilder("app=" + app + "&class=" + cls + "&sign="
				+ Utils.stringTomd5(app + cls + Contants.MIYAO));
		for (int i = 0; i < kv.length; i += 2)
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// Goes to the endpoint in Contants.rul. setDoOutput makes the request a POST with the form
		// as its body.
		HttpURLConnection c = (HttpURLConnection) new URL(Contants.rul).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An error status makes getInputStream throw IOException, so a failed call fails the test
		// instead of returning error text.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The seat button with this label on the table picker. */
	private static TextView seat(XuanZhuoAc a, String alias) {
		// Each row is a seat category whose table_num group holds lines of buttons one to four,
		// and every button is compared by its label.
		for (View row : rows((ListView) a.findViewById(R.id.listview))) {
			ViewGroup lines = (ViewGroup) row.findViewById(R.id.table_num);
			for (int i = 0; i < lines.getChildCount(); i++)
				for (int id : new int[] { R.id.one, R.id.two, R.id.three, R.id.four }) {
					TextView t = (TextView) lines.getChildAt(i).findViewById(id);
					if (t.getText().toString().equals(alias))
						return t;
				}
		}
		// null means the seats are not drawn yet, which is what the callers poll for.
		return null;
	}

	/**
	 * The extras the store's screens are opened with; store id 1 is where the other tests book.
	 */
	private static Intent storeIntent() {
		return new Intent().putExtra("id", "1").putExtra("name", "蜀香川菜馆").putExtra("add", "上城区解放路12号")
				.putExtra("phone", "0571-86000001").putExtra("store_name", "蜀香川菜馆");
	}

	/** Opens the table picker of store 1, taps the seat and waits for the mealtime dialog. */
	private XuanZhuoAc pickSeat(int dayButton, String alias) {
		XuanZhuoAc a = open(XuanZhuoAc.class, storeIntent());
		// Seat A1 showing marks that the seats have loaded. After a day change the wait runs again
		// for that day's answer.
		waitFor(() -> seat(a, "A1") != null);
		if (dayButton != R.id.today) {
			click(a, dayButton);
			waitFor(() -> seat(a, "A1") != null);
		}
		// Resets the shadows so that the dialog and toast checked next come from this tap only.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		seat(a, alias).performClick();
		// the loading dialog is an AlertDialog too: wait for the one with the mealtimes
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		return a;
	}

	private static void confirm() {
		// Idling the main looper lets the click's follow-up work, such as starting the next
		// activity, run before the caller checks it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The total at the bottom of the menu (the dish rows have a count view too). */
	private static String total(DianCaiAc_DC m) {
		return ((TextView) ((View) m.findViewById(R.id.ok_btn).getParent()).findViewById(R.id.count)).getText().toString();
	}

	/** The intent as another activity receives it (extras copied through a parcel). */
	private static Intent parcelled(Intent in) {
		// Writing the intent to a Parcel and reading it back gives the receiver unmarshalled
		// copies of the extras, as a real result delivery would. The menu therefore cannot reuse
		// objects the order screen still holds.
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		// Rewinds to the start, since createFromParcel reads from the current position, which is
		// at the end of the written data.
		p.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(p);
	}

	private static List<String> mealtimes() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<String> out = new ArrayList<>();
		ListView l = d.getListView();
		// Items are read from the dialog's adapter as text, for example 11:00-13:00.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			out.add(l.getAdapter().getItem(i).toString());
		return out;
	}

	@Test
	public void storeListFiltersAndPages() {
		// Starts from the home tab and follows its dine-in button, so the list opens with the
		// intent the app builds.
		TabMainActivity tabs = open(TabMainActivity.class, null);
		MainActivity2 home = (MainActivity2) tabs.getCurrentActivity();
		waitFor(() -> MyApplication.list_Region != null);
		click(home, R.id.dingc);
		Intent in = started(home);
		assertEquals(DingCanActivity.class.getName(), in.getComponent().getClassName());

		DingCanActivity a = open(DingCanActivity.class, in);
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// The first page shows ten stores; onLoadMore adds the last two. A takeaway-only store
		// never appears.
		waitFor(() -> texts(list, R.id.name_txt).size() == 10);
		assertEquals("上城区", text(a, R.id.top_txt));
		assertEquals(Arrays.asList("蜀香川菜馆", "人均:￥45", ".2km"), Arrays.asList(texts(list, R.id.name_txt).get(0),
				texts(list, R.id.avg_txt).get(0), texts(list, R.id.distance_txt).get(0)));
		a.onLoadMore();
		waitFor(() -> texts(list, R.id.name_txt).size() == 12);
		assertFalse(texts(list, R.id.name_txt).contains("便当小屋")); // takeaway only

		// Each filter narrows the list and keeps the earlier ones: offers give four stores, then
		// the first cuisine in the grid gives two, then the 1 km band gives one.
		click(a, R.id.youhui_txt);
		waitFor(() -> texts(list, R.id.name_txt).size() == 4);
		assertEquals(Arrays.asList("蜀香川菜馆", "快乐汉堡", "红油火锅", "港式茶餐厅"), texts(list, R.id.name_txt));

		click(a, R.id.shaixuan_ly);
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0); // 川菜
		waitFor(() -> texts(list, R.id.name_txt).size() == 2);
		assertEquals(Arrays.asList("蜀香川菜馆", "辣妹子川菜"), texts(list, R.id.name_txt));
		assertEquals("川菜", text(a, R.id.shaixuan_txt));

		click(a, R.id.shaixuan_ly);
		pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		ListView bands = (ListView) pop.getContentView().findViewById(R.id.listView);
		bands.performItemClick(null, 1, 1); // 1千米
		waitFor(() -> texts(list, R.id.name_txt).size() == 1);
		assertEquals("蜀香川菜馆", texts(list, R.id.name_txt).get(0));

		click(a, R.id.top_txt);
		// Changing the region keeps the cuisine and distance filters, so the new region shows no
		// stores.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 西湖区, still 川菜 within 1km
		waitFor(() -> text(a, R.id.top_txt).equals("西湖区") && texts(list, R.id.name_txt).isEmpty());
	}

	/** The latest loading dialog is closed. */
	private static boolean loaded() {
		// Assumes the most recent dialog is the loading one; this is true once that request has
		// ended.
		return !ShadowAlertDialog.getLatestDialog().isShowing();
	}

	@Test
	public void loadMorePastTheLastPageStopsTheFooterAndAFailedRefreshEmptiesTheList() {
		DingCanActivity a = open(DingCanActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.list_view);
		waitFor(() -> texts(list, R.id.name_txt).size() == 10);
		// The last adapter position is the footer view, and clicking it asks for the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> texts(list, R.id.name_txt).size() == 12);
		footer.performClick(); // past the last page (2): no request
		shadowOf(Looper.getMainLooper()).idle();
		// The footer made no request, so its progress bar stays hidden.
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		// Refreshing returns to the first page, and paging works again from there.
		a.onRefresh();
		waitFor(() -> texts(list, R.id.name_txt).size() == 10);
		footer.performClick();
		waitFor(() -> texts(list, R.id.name_txt).size() == 12);

		// With the server stopped, the reload started from yuding_txt fails.
		server.stop();
		click(a, R.id.yuding_txt);
		waitFor(() -> loaded());
		shadowOf(Looper.getMainLooper()).idle();
		// getChildCount counts laid-out views, so a count of only headers and footers means no
		// earlier store row is left drawn.
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getChildCount());
	}

	@Test
	public void aFailedRegionOrCuisineLookupStillLoadsTheStores() {
		// Cuisines fail with a message only in the first pass; the end of each pass swaps in an
		// empty answer.
		server.on("Store/Cate_GetCuisine", q -> {
			throw new Fail("暂无菜系");
		});
		// Each entry sets the region answer for one pass, and null keeps the server's own answer.
		// tops gives the label each pass expects: a region without is_area_now still shows, while
		// an error or an empty answer leaves the label empty.
		Handler[] regions = { null, // the seed's regions
				q -> { throw new IllegalStateException("down"); }, // answered 500
				q -> Arrays.asList(StubServer.map("region_id", "13", "pid", "1", "region_name", "上城区")), // no is_area_now
				q -> new ArrayList<>() }; // no region
		String[] tops = { "上城区", "", "上城区", "" };
		for (int i = 0; i < regions.length; i++) {
			if (regions[i] != null)
				server.on("Base/GetAreaByGps", regions[i]);
			// Clearing the cache makes each pass ask for regions again.
			MyApplication.list_Region = null;
			DingCanActivity a = open(DingCanActivity.class, null);
			// In every pass the ten stores still load, whatever the region or cuisine lookups
			// returned.
			waitFor(() -> loaded() && texts((ListView) a.findViewById(R.id.list_view), R.id.name_txt).size() == 10);
			assertEquals(tops[i], text(a, R.id.top_txt));
			if (i == 0)
				assertEquals("暂无菜系", ShadowToast.getTextOfLatestToast());
			server.on("Store/Cate_GetCuisine", q -> new ArrayList<>()); // from now on no cuisines
		}
	}

	@Test
	public void storeDetailWithCommentsAndBookingEntry() throws Exception {
		DingCanActivity list = open(DingCanActivity.class, null);
		waitFor(() -> texts((ListView) list.findViewById(R.id.list_view), R.id.name_txt).size() == 10);
		// Position 1 is passed as the tapped row; the id extra asserted below shows it maps to
		// store 1.
		list.onItemClick(null, null, 1, 1);
		Intent in = started(list);
		assertEquals(Merchant_DetailsAc.class.getName(), in.getComponent().getClassName());
		assertEquals("1", in.getStringExtra("id"));

		Merchant_DetailsAc d = open(Merchant_DetailsAc.class, in);
		waitFor(() -> text(d, R.id.name).length() > 0);
		assertEquals("蜀香川菜馆", text(d, R.id.name));
		assertEquals("0571-86000001", text(d, R.id.phone_txt));
		assertEquals("营业时间：10:00-22:00", text(d, R.id.worktime_txt));
		assertEquals("查看评论(3)", text(d, R.id.comment_txt));
		assertEquals("4.5分", text(d, R.id.scroe_txt));
		assertEquals(Arrays.asList("服务热情，下次还来。", "味道不错，就是排队有点久。", "水煮鱼很正宗，辣得过瘾。"),
				texts((ListView) d.findViewById(R.id.listview), R.id.comment));

		// The first comment row has one photo, and tapping it opens ImageActivity.
		ViewGroup thumbs = (ViewGroup) rows((ListView) d.findViewById(R.id.listview)).get(0).findViewById(R.id.ly_img);
		assertEquals(1, thumbs.getChildCount());
		thumbs.getChildAt(0).findViewById(R.id.img).performClick();
		assertEquals(ImageActivity.class.getName(), started(d).getComponent().getClassName());

		click(d, R.id.dingc_rl); // booking needs a login
		assertEquals(LoginActivity.class.getName(), started(d).getComponent().getClassName());
		// After logging in, the same tap opens the table picker with the store's id, name and
		// phone.
		loginSeededUser();
		click(d, R.id.dingc_rl);
		in = started(d);
		assertEquals(XuanZhuoAc.class.getName(), in.getComponent().getClassName());
		assertEquals(Arrays.asList("1", "蜀香川菜馆", "0571-86000001"),
				Arrays.asList(in.getStringExtra("id"), in.getStringExtra("name"), in.getStringExtra("phone")));

		// a comment written on an order (as CommentAc sends it) joins the store's comments
		String placed = call("Store", "Cate_DC_AddOrder", "userid", "1", "store_id", "1", "pre_seat_id", "4", "pre_day",
				day(0), "pre_mealtime", "11:00-13:00", "foods", "6:1", "remark", "");
		// Pulls the digits of order_number out of the raw answer with a regex. If the field is
		// absent, replaceAll returns the whole text unchanged.
		String number = placed.replaceAll(".*\"order_number\":\"(\\d+)\".*", "$1");
		// The comment points at the new order through to_id and must show up among the store's
		// comments.
		call("Store", "Cate_WM_Comment", "userid", "1", "to_id", number, "rank", "3.0", "body", "包间安静", "share_photo_ids", "");
		click(d, R.id.rl_comment);
		in = started(d);
		assertEquals(CommentLilstAc.class.getName(), in.getComponent().getClassName());
		CommentLilstAc c = open(CommentLilstAc.class, in);
		ListView cl = (ListView) c.findViewById(R.id.list_view);
		// Four comments: the three seeded ones plus the new one, which is listed first.
		waitFor(() -> texts(cl, R.id.comment).size() == 4);
		assertEquals(Arrays.asList("张三", "王五", "李四", "张三"), texts(cl, R.id.name));
		assertEquals("包间安静", texts(cl, R.id.comment).get(0));
	}

	@Test
	public void commentListStopsLoadingPastTheLastPageAndAFailedRefreshShowsNoOldRows() {
		CommentLilstAc c = open(CommentLilstAc.class, new Intent().putExtra("id", "1"));
		ListView cl = (ListView) c.findViewById(R.id.list_view);
		// Also waits for BaseActivity's loading dialog to close, so the paging checks that follow
		// do not race the first request.
		waitFor(() -> texts(cl, R.id.comment).size() == 3 && !((BaseActivity) c).dialog.isShowing());
		CommunityTest.moreAtTheEndStops(c); // one page only: nothing more to load
		assertTrue(cl.getChildCount() > 2);
		// The shared refresh check is given a server path under /none to fail the refresh with.
		CommunityTest.failedRefreshShowsNoRows(c, server.base() + "/none");

		// a recycled row whose comment has no numeric rank keeps no rating or photos of the one before
		HashMap<String, Object> shot = new HashMap<>(), plain = new HashMap<>();
		// Both maps carry every key a row reads; only rank and img differ between them.
		for (HashMap<String, Object> m : Arrays.asList(shot, plain)) {
			m.put("nickname", "张三");
			m.put("ctime", "2026-12-01 12:00");
			m.put("body", "好");
			m.put("img", new ArrayList<HashMap<String, String>>());
		}
		shot.put("rank", "4.0");
		HashMap<String, String> photo = new HashMap<>();
		photo.put("img", server.base() + "/img/a.png");
		((List<HashMap<String, String>>) shot.get("img")).add(photo);
		// An empty rank is not numeric, which is the case the recycled row must handle.
		plain.put("rank", "");
		Comment_Adapter a = new Comment_Adapter(c, new ArrayList<>(Arrays.asList(shot, plain)));
		// Position 0 gets one photo view. Passing that view back as convertView for position 1
		// reuses it, and it must then hold no photos and a zero rating.
		View row = a.getView(0, null, cl);
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.ly_img)).getChildCount());
		assertSame(row, a.getView(1, row, cl));
		assertEquals(0, ((ViewGroup) row.findViewById(R.id.ly_img)).getChildCount());
		assertEquals(0f, ((RatingBar) row.findViewById(R.id.start_txt)).getRating(), 0f);
	}

	@Test
	public void pickTableAndMealtimeForAChosenDay() {
		loginSeededUser();
		// tomorry picks the next day, which is checked below as day(1) in table_Date.
		XuanZhuoAc a = pickSeat(R.id.tomorry, "A2");
		assertEquals(Arrays.asList("11:00-13:00", "17:00-19:00", "19:00-21:00"), mealtimes());
		// Item 1 is the second mealtime, 17:00-19:00, which becomes MyApplication.time.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		confirm();
		Intent in = started(a);
		assertEquals(DianCaiAc_DC.class.getName(), in.getComponent().getClassName());
		assertEquals("1", in.getStringExtra("id"));
		// Apart from the store id, the choice is passed on through MyApplication statics rather
		// than intent extras.
		assertEquals("A2", MyApplication.table_No);
		assertEquals("大厅", MyApplication.table_type);
		assertEquals("100", MyApplication.minprice);
		assertEquals("17:00-19:00", MyApplication.time);
		assertEquals(day(1), MyApplication.getInstance().table_Date);
	}

	@Test
	public void aBrokenOrFailedSeatAnswerShowsNoStaleSeats() {
		XuanZhuoAc a = open(XuanZhuoAc.class, storeIntent());
		ListView seats = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> seat(a, "A1") != null);
		// the second category has a seat without alias: the first one still shows
		server.on("Store/Cate_DC_GetSeats", q -> Arrays.asList(
				StubServer.map("category_id", "1", "title", "大厅", "consumption_min", "100", "seats",
						Arrays.asList(StubServer.map("seat_id", "1", "alias", "A1"))),
				StubServer.map("category_id", "2", "title", "包间", "consumption_min", "500", "seats",
						Arrays.asList(StubServer.map("seat_id", "7")))));
		// In the next day's answer the second category has a seat without alias, yet one row, the
		// first category, is drawn.
		click(a, R.id.tomorry);
		waitFor(() -> loaded());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, seats.getChildCount());
		// With the server gone the seat request fails, and the earlier day's rows are cleared
		// instead of being kept.
		server.stop();
		click(a, R.id.third);
		waitFor(() -> loaded());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, seats.getChildCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void menuAndBookingOrderThenTheMealtimeIsTaken() throws Exception {
		loginSeededUser();
		// Confirming without tapping a mealtime books the first one, as the order screen later
		// shows 11:00-13:00.
		XuanZhuoAc picker = pickSeat(R.id.today, "A1");
		confirm();
		assertEquals(DianCaiAc_DC.class.getName(), started(picker).getComponent().getClassName());

		// Opened directly; the table, day and mealtime come from the statics the picker set.
		DianCaiAc_DC m = open(DianCaiAc_DC.class, storeIntent());
		ListView dishes = (ListView) m.findViewById(R.id.listview);
		waitFor(() -> texts(dishes, R.id.name_txt).size() == 3);
		assertEquals(Arrays.asList("水煮鱼", "回锅肉", "宫保鸡丁"), texts(dishes, R.id.name_txt));
		// With no dish chosen, the order button only shows a toast.
		click(m, R.id.ok_btn);
		assertEquals("选点什么吧", ShadowToast.getTextOfLatestToast());
		View fish = rows(dishes).get(0);
		fish.findViewById(R.id.jia).performClick();
		fish.findViewById(R.id.jia).performClick();
		rows(dishes).get(1).findViewById(R.id.jia).performClick();
		// 128.0 is two of the first dish plus one of the second. With one fish fewer the order
		// totals 80.0, so the first dish costs 48 and the second 32.
		assertEquals("共计：￥128.0", total(m));
		click(m, R.id.ok_btn);
		// Order_DC is started for a result, which is how the chosen dishes come back to the menu.
		Intent in = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(Order_DC.class.getName(), in.getComponent().getClassName());

		// back to the menu: the dishes and total come back, then one fish less
		Order_DC o = open(Order_DC.class, in);
		// Back from the order yields RESULT_OK with an intent. Given to the menu through a parcel,
		// it restores the counts 2, 1 and 0 and the total.
		o.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
		shadowOf(m).receiveResult(in, Activity.RESULT_OK, parcelled(shadowOf(o).getResultIntent()));
		assertEquals("共计：￥128.0", total(m));
		assertEquals(Arrays.asList("2", "1", "0"), texts(dishes, R.id.count));
		rows(dishes).get(0).findViewById(R.id.jian).performClick();
		click(m, R.id.ok_btn);
		in = shadowOf(m).getNextStartedActivityForResult().intent;

		o = open(Order_DC.class, in);
		assertEquals("预订时间：" + day(0) + " 11:00-13:00", text(o, R.id.time));
		assertEquals("桌位：大厅 A1（最低消费￥100）", text(o, R.id.pop_mun));
		assertEquals("共计：￥80.0", text(o, R.id.price));
		// Paying places the order, finishes the screen and opens the order list with extra ding
		// set to 1.
		click(o, R.id.pay);
		Order_DC placed = o;
		waitFor(() -> placed.isFinishing());
		in = started(o);
		assertEquals(MyOrderAc.class.getName(), in.getComponent().getClassName());
		assertEquals("1", in.getStringExtra("ding"));
		// Reads the user's unpaid orders back from the server and takes the first entry as the
		// newest.
		HashMap<String, Object> newest = ((ArrayList<HashMap<String, Object>>) JsonUtil.parseJsonFinal(
				call("Store", "GetMyOrder", "userid", "1", "pay_status", "0")).get("data")).get(0);
		assertEquals(Arrays.asList("1", "大厅 A1", day(0), "11:00-13:00", "80.00"), Arrays.asList(newest.get("store_id"),
				newest.get("pre_seat_name"), newest.get("pre_day"), newest.get("pre_mealtime"), newest.get("total_amount")));

		// Once booked, the 11:00-13:00 mealtime is no longer offered for seat A1 today.
		pickSeat(R.id.today, "A1");
		assertEquals(Arrays.asList("17:00-19:00", "19:00-21:00"), mealtimes());
	}

	/** What Order_DC sends for a booking of seat A3 (id 3) of store 1 with one rice. */
	private Order_DC orderScreen(String day, String mealtime) {
		// Sets the statics the picker would set, so that Order_DC opens without going through the
		// picker.
		MyApplication.table_id = "3";
		MyApplication.getInstance().table_Date = day;
		MyApplication.time = mealtime;
		Product rice = new Product();
		rice.setId("6");
		rice.setCategory_id("3");
		rice.setName("米饭");
		rice.setPrice("2");
		rice.setSum_count(1);
		// The single rice dish goes to Order_DC in the order extra.
		return open(Order_DC.class, storeIntent().putExtra("order", new ArrayList<>(Arrays.asList(rice))));
	}

	@Test
	public void aTakenMealtimeCannotBeBookedAndAFullSeatGreysOutForThatDayOnly() {
		loginSeededUser();
		// Books all three mealtimes of seat A3 for today, which leaves the seat full.
		for (String t : new String[] { "11:00-13:00", "17:00-19:00", "19:00-21:00" }) {
			Order_DC o = orderScreen(day(0), t);
			click(o, R.id.pay);
			waitFor(() -> o.isFinishing());
			started(o);
		}
		ShadowToast.reset();
		// A further booking of a taken slot is refused: a toast appears, the screen stays open and
		// nothing is started.
		Order_DC again = orderScreen(day(0), "17:00-19:00");
		click(again, R.id.pay);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该时段已被预订", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		assertNull(started(again));

		// The full seat's button is disabled for today only: A4 stays enabled, and A3 is enabled
		// again in tomorrow's list.
		XuanZhuoAc a = open(XuanZhuoAc.class, storeIntent());
		waitFor(() -> seat(a, "A3") != null);
		assertFalse(seat(a, "A3").isEnabled());
		assertTrue(seat(a, "A4").isEnabled());
		click(a, R.id.tomorry);
		waitFor(() -> seat(a, "A3") != null && seat(a, "A3").isEnabled());
	}
}

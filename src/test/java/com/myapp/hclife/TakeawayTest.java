/*
 * Covers the takeaway flow against the stub server: the delivering-store list with its paging and
 * filter popups, and the merchant tab's login and address gates. It also covers the menu screen's
 * counts across categories, the order confirmation and placing, and the server's own checks. UI
 * steps drive the activities through AppTestBase helpers. post() talks to the server directly with
 * a signed form request, so a test can check orders or filter results without the app. Intents
 * between screens pass through parcelled() so their extras arrive as copies.
 */
package com.myapp.hclife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.myapp.hclife.activity.my.LoginActivity;
import com.myapp.hclife.activity.my.MyAddMannger_Activity;
import com.myapp.hclife.activity.my.MyOrderAc;
import com.myapp.hclife.activity.waimai.DianCaiAc;
import com.myapp.hclife.activity.waimai.Order_WaiMAc;
import com.myapp.hclife.activity.waimai.WaiMaiAc;
import com.myapp.hclife.activity.merchant.WaiMai_Merchant_Ac;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.Utils;
import com.myapp.hclife.view.XListView;
import com.myapp.lanfu.R;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TakeawayTest extends AppTestBase {
	@Before
	public void freshCaches() {
		// Cleared before each test so the cuisine popup loads its list fresh instead of keeping
		// one from an earlier test.
		MyApplication.list_kouwei = null; // the cuisine cache lives for the process
	}

	// ---- helpers ----

	private static Adapter rows(Activity a) {
		ListAdapter ad = ((ListView) a.findViewById(R.id.list_view)).getAdapter();
		// Unwraps the header/footer wrapper so counts and indexes cover the store rows only.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** The text of the given view id in row i of the list. */
	private static String cell(Activity a, int i, int id) {
		ListView lv = (ListView) a.findViewById(R.id.list_view);
		View row = rows(a).getView(i, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> names(Activity a) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(a).getCount(); i++)
			out.add(cell(a, i, R.id.name_txt));
		return out;
	}

	/** Opens a filter popup by its tab and picks row `pos`; waits for the new first page. */
	private static void filter(Activity a, int tab, int pos) {
		click(a, tab);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The cuisine tab's popup shows a grid, and the other tabs' popups show a list.
		AbsListView list = (AbsListView) pop.getContentView().findViewById(tab == R.id.kouwei_ly ? R.id.gridview : R.id.listView);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// Picking a row must close the popup and start a reload. The wait then lasts until that
		// request's loading dialog is gone.
		assertFalse(pop.isShowing());
		waitFor(() -> !((BaseActivity) a).dialog.isShowing());
	}

	/** The intent as the other screen gets it on a device: through a Parcel (extras become copies). */
	private static Intent parcelled(Intent i) {
		android.os.Parcel p = android.os.Parcel.obtain();
		i.writeToParcel(p, 0);
		// The read must start from position 0, where the write began.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	private static void saveAddress() {
		// Stores a delivery address under these file and key names. commit writes synchronously,
		// so a screen opened next reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("defalse_add", Context.MODE_PRIVATE).edit()
				.putString("add", "上城区解放路100号3幢201").putString("name", "张三")
				.putString("phone", "13800000001").putString("consignee_id", "1").commit();
	}

	/** A Store call as the app makes it; returns the whole answer. */
	private JSONObject post(String cls, String... kv) throws Exception {
		// The sign is built as in the app. kv alternates key and value, so an odd count throws on
		// the missing value.
		StringBuilder b = new StringBuilder("app=Store&class=" + cls + "&sign=" + Utils.stringTomd5("Store" + cls + Contants.MIYAO));
		for (int i = 0; i < kv.length; i += 2)
			b.append('&').append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// Posts to server.base() + "/api" directly, without going through the app.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/api").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private int orders() throws Exception {
		return post("GetMyOrder", "userid", "1").getJSONArray("data").length();
	}

	private List<String> storeIds(String... kv) throws Exception {
		// Appends p=1, so only the first page of store ids is returned, in the server's order.
		String[] all = Arrays.copyOf(kv, kv.length + 2);
		all[kv.length] = "p";
		all[kv.length + 1] = "1";
		org.json.JSONArray info = post("Cate_WM_StoreList", all).getJSONObject("data").getJSONObject("storelist").getJSONArray("info");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < info.length(); i++)
			out.add(info.getJSONObject(i).getString("store_id"));
		return out;
	}

	// ---- store list ----

	@Test
	public void homeEntryOpensTheListOfDeliveringStoresNearestFirstInPages() {
		TabMainActivity tabs = open(TabMainActivity.class, null);
		MainActivity2 home = (MainActivity2) tabs.getCurrentActivity();
		click(home, R.id.waim);
		Intent i = started(home);
		assertEquals(WaiMaiAc.class.getName(), i.getComponent().getClassName());
		WaiMaiAc w = open(WaiMaiAc.class, i);
		waitFor(() -> rows(w).getCount() > 0);
		// The first page holds the 10 nearest of the stores that deliver.
		assertEquals(Arrays.asList("蜀香川菜馆", "便当小屋", "粤味轩", "快乐汉堡", "老北京面馆", "小城西餐厅", "港式茶餐厅", "意式披萨",
				"辣妹子川菜", "兰州拉面"), names(w));
		assertEquals("配送费:￥3", cell(w, 0, R.id.peisong_txt));
		assertEquals("起送价:￥20", cell(w, 0, R.id.min_peisong_txt));
		assertEquals("10:00-22:00", cell(w, 0, R.id.time_txt));
		assertEquals("4.5分", cell(w, 0, R.id.scroe_txt));
		w.onLoadMore();
		// Loading more adds the second page, for 10 + 4 = 14 rows.
		waitFor(() -> rows(w).getCount() > 10);
		// 14 of the 18 stores deliver: the second page holds the last 4, the furthest away
		assertEquals(Arrays.asList("串串香", "龙井茶餐", "运河牛排", "江南麻辣烫"), names(w).subList(10, 14));
	}

	@Test
	public void storeListStopsLoadingPastTheLastPageAndAFailedRefreshLeavesNoStaleRow() {
		lastPageThenFailedRefresh(open(WaiMaiAc.class, new Intent()));
	}

	/** Taps the list's 查看更多 footer and returns it. */
	private static View more(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.list_view);
		// The 查看更多 footer is the last item of the full wrapped adapter, so it is built and clicked
		// directly.
		View f = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		f.performClick();
		return f;
	}

	/** 14 stores in pages of 10: 查看更多 on the last page stops loading; then a refresh that fails shows no old row. */
	private void lastPageThenFailedRefresh(Activity a) {
		// The activity must itself be the list listener, or this cast throws.
		XListView.IXListViewListener l = (XListView.IXListViewListener) a;
		waitFor(() -> rows(a).getCount() > 0);
		more(a);
		waitFor(() -> rows(a).getCount() == 14);
		// A tap on the footer with all 14 shown must start no load: the spinner stays hidden and
		// the hint stays shown.
		View f = more(a);
		assertEquals(View.INVISIBLE, f.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
		l.onRefresh();
		// A refresh drops back to the first page of 10, and paging still works after it.
		waitFor(() -> rows(a).getCount() == 10);
		more(a);
		waitFor(() -> rows(a).getCount() == 14);

		server.stop();
		l.onRefresh();
		// With the server stopped, the failed refresh must leave the adapter with no rows.
		waitFor(() -> rows(a).getCount() == 0);
		ListView lv = (ListView) a.findViewById(R.id.list_view);
		// No laid-out child may still carry a store name view from the earlier load.
		for (int k = 0; k < lv.getChildCount(); k++)
			assertNull("an old store row is still shown", lv.getChildAt(k).findViewById(R.id.name_txt));
	}

	@Test
	public void cuisinePriceAndFeeFiltersNarrowTheListFromItsFirstPage() {
		WaiMaiAc w = open(WaiMaiAc.class, new Intent());
		waitFor(() -> rows(w).getCount() > 0);
		// The second page is loaded first, so the filter must restart from page 1 rather than
		// filter the 14 already shown.
		w.onLoadMore();
		waitFor(() -> rows(w).getCount() > 10);
		filter(w, R.id.kouwei_ly, 1); // 川菜
		assertEquals(Arrays.asList("蜀香川菜馆", "辣妹子川菜", "江南麻辣烫"), names(w));
		// Resetting the cuisine filter lets the price band apply on its own. The fee band then
		// narrows it further.
		filter(w, R.id.kouwei_ly, 0); // 不限
		filter(w, R.id.renjun_ly, 3); // 60-100 per person
		assertEquals(Arrays.asList("粤味轩", "小城西餐厅", "意式披萨", "串串香"), names(w));
		filter(w, R.id.songcanfei_ly, 3); // and a delivery fee of 10-15
		assertEquals(Arrays.asList("串串香"), names(w));
	}

	/** The fee and price bands as the popups number them: a band's lower bound belongs to it; the last is open. */
	@Test
	public void serverBandsIncludeTheLowerBoundAndTheLastIsOpen() throws Exception {
		assertEquals(Arrays.asList("1", "3", "4", "11"), storeIds("shipping_fee", "1")); // 0-5: fees 3, 2, 0, 1
		assertEquals(Arrays.asList("2", "8"), storeIds("shipping_fee", "2", "taste", "2")); // 5-10 (粤菜): fees 6, 5
		assertEquals(Arrays.asList("13"), storeIds("shipping_fee", "5")); // 20以上: fee 22
		assertEquals(Arrays.asList("16"), storeIds("avg_price", "4")); // 100以上 (the 110 and 120 ones don't deliver)
		// The server returns ids nearest first, so they are sorted for a fixed comparison. As
		// strings, "13" sorts before "3".
		assertEquals(Arrays.asList("13", "15", "17", "3", "4"), storeIds("avg_price", "1").stream().sorted().collect(java.util.stream.Collectors.toList())); // 20-40: 25 22 20 35 28
		assertEquals(14, storeIds("psize ", "20").size()); // the page size, under the key as the app sends it
	}

	@Test
	public void merchantTabOpensATappedStoresMenuOnlyForALoggedInUserWithAnAddress() {
		TabMainActivity tabs = open(TabMainActivity.class, null);
		click(tabs, R.id.radio_shangjia);
		Activity m = tabs.getCurrentActivity();
		assertTrue(m instanceof WaiMai_Merchant_Ac);
		waitFor(() -> rows(m).getCount() > 0);
		ListView lv = (ListView) m.findViewById(R.id.list_view);
		// The same row is tapped at each gate in turn: a guest is sent to log in, and a user
		// without an address is sent to the address picker.
		lv.performItemClick(null, 3, 3);
		assertEquals(LoginActivity.class.getName(), started(m).getComponent().getClassName());
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
		loginSeededUser();
		lv.performItemClick(null, 3, 3);
		Intent i = started(m);
		assertEquals(MyAddMannger_Activity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("type"));
		assertEquals("请先设置您的收货地址", ShadowToast.getTextOfLatestToast());

		saveAddress();
		click(tabs, R.id.radio_main);
		click(tabs, R.id.radio_shangjia); // back on the tab, it shows the address now saved
		assertEquals("上城区解放路100号3幢201", text(m, R.id.add));
		// With an address saved, the tap opens the menu with the store's name, id, fee and minimum
		// as string extras.
		lv.performItemClick(null, 3, 3);
		i = started(m);
		assertEquals(DianCaiAc.class.getName(), i.getComponent().getClassName());
		assertEquals("粤味轩", i.getStringExtra("name"));
		assertEquals("2", i.getStringExtra("id"));
		assertEquals("6", i.getStringExtra("yunpay"));
		assertEquals("30", i.getStringExtra("minpay"));
	}

	@Test
	public void merchantStoreListStopsLoadingPastTheLastPageAndAFailedRefreshLeavesNoStaleRow() {
		lastPageThenFailedRefresh(open(WaiMai_Merchant_Ac.class, new Intent()));
	}

	// ---- menu and order ----

	private static Intent menuIntent() {
		// The extras mirror what the merchant list sends for store 1, with a fee of 3 and a
		// minimum of 20.
		return new Intent(RuntimeEnvironment.getApplication(), DianCaiAc.class).putExtra("name", "蜀香川菜馆")
				.putExtra("id", "1").putExtra("store_name", "蜀香川菜馆").putExtra("yunpay", "3").putExtra("minpay", "20");
	}

	private static DianCaiAc openMenu() {
		DianCaiAc d = open(DianCaiAc.class, menuIntent());
		// Category radio buttons appear once the menu has loaded.
		waitFor(() -> ((RadioGroup) d.findViewById(R.id.rg)).getChildCount() > 0);
		return d;
	}

	/** Taps + (or −) on dish row i of the menu shown now. */
	private static View dish(DianCaiAc d, int i) {
		ListView lv = (ListView) d.findViewById(R.id.listview);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The menu's total (rows hold views with the same id "count"). */
	private static String total(DianCaiAc d) {
		// The total is the first child of ok_btn's parent, so this depends on the layout keeping
		// it there.
		return ((TextView) ((ViewGroup) d.findViewById(R.id.ok_btn).getParent()).getChildAt(0)).getText().toString();
	}

	private static void tap(DianCaiAc d, int i, int id, int times) {
		View row = dish(d, i);
		// The same row view is clicked each time, so its counts add up on one row.
		for (int k = 0; k < times; k++)
			row.findViewById(id).performClick();
	}

	@Test
	public void menuCountsDishesAcrossCategoriesAndBackFromConfirmationKeepsThem() {
		DianCaiAc d = openMenu();
		RadioGroup rg = (RadioGroup) d.findViewById(R.id.rg);
		assertEquals(3, rg.getChildCount());
		assertEquals("凉菜", ((TextView) rg.getChildAt(1)).getText().toString());
		assertEquals("热菜", text(d, R.id.type));
		click(d, R.id.ok_btn);
		// An empty selection is refused and starts no screen.
		assertEquals("选点什么吧", ShadowToast.getTextOfLatestToast());
		assertNull(started(d));

		assertEquals("水煮鱼", ((TextView) dish(d, 0).findViewById(R.id.name_txt)).getText().toString());
		tap(d, 0, R.id.jia, 3);
		tap(d, 0, R.id.jian, 1);
		assertEquals("2", ((TextView) dish(d, 0).findViewById(R.id.count)).getText().toString());
		dish(d, 1).findViewById(R.id.product_img).performClick(); // the dish's preview adds one too
		android.app.Dialog preview = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("回锅肉", ((TextView) preview.findViewById(R.id.name)).getText().toString());
		preview.findViewById(R.id.add_txt).performClick();
		assertFalse(preview.isShowing());
		// The fish count is 3 - 1 = 2 at 48, giving 96. The preview's add brings one 回锅肉, so 128
		// puts that dish at 32.
		assertEquals("共计：￥128.0", total(d));
		tap(d, 1, R.id.jian, 1);
		rg.getChildAt(2).performClick();
		assertEquals("主食", text(d, R.id.type));
		assertEquals("米饭", ((TextView) dish(d, 0).findViewById(R.id.name_txt)).getText().toString());
		tap(d, 0, R.id.jia, 1);
		// One 回锅肉 is taken off to give 96, then one rice at 2 brings the total to 98.
		assertEquals("共计：￥98.0", total(d));

		click(d, R.id.ok_btn);
		Intent i = started(d);
		assertEquals(Order_WaiMAc.class.getName(), i.getComponent().getClassName());
		// The string extras "20" and "3" arrive on the confirmation as float extras.
		assertEquals(20f, i.getFloatExtra("minPay", 0), 0);
		assertEquals(3f, i.getFloatExtra("waiPay", 0), 0);
		saveAddress();
		loginSeededUser();
		Order_WaiMAc o = open(Order_WaiMAc.class, parcelled(i));
		assertEquals("蜀香川菜馆", text(o, R.id.label));
		assertEquals(2, ((ViewGroup) o.findViewById(R.id.ly)).getChildCount());
		// 98 in dishes plus the fee of 3.
		assertEquals("共计：￥101.0", text(o, R.id.price));
		o.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
		Intent back = parcelled(shadowOf(o).getResultIntent());
		// Going back returns the dish total without the fee. The menu restores it and keeps its
		// counts and categories.
		assertEquals(98f, back.getFloatExtra("price", 0), 0);
		shadowOf(d).receiveResult(i, Activity.RESULT_OK, back);
		assertEquals("共计：￥98.0", total(d));
		assertEquals(3, rg.getChildCount());
		assertEquals("2", ((TextView) dish(d, 0).findViewById(R.id.count)).getText().toString());
	}

	/** DianCaiAc → Order_WaiMAc for 水煮鱼 x`fish` and 米饭 x`rice`, as the menu's 下单 button sends it. */
	private static Order_WaiMAc confirm(int fish, int rice) {
		DianCaiAc d = openMenu();
		// The fish is on the first category shown. The rice is on category 2, 主食, so the test
		// switches to it before adding rice.
		tap(d, 0, R.id.jia, fish);
		((RadioGroup) d.findViewById(R.id.rg)).getChildAt(2).performClick();
		tap(d, 0, R.id.jia, rice);
		click(d, R.id.ok_btn);
		return open(Order_WaiMAc.class, parcelled(started(d)));
	}

	@Test
	public void orderIsPlacedUnpaidForTheSavedAddressThenMyOrdersOpens() throws Exception {
		loginSeededUser();
		saveAddress();
		// 48 + 2 × 2 + a fee of 3 gives the 55 checked below.
		Order_WaiMAc o = confirm(1, 2);
		// A saved address means the confirmation opens no address picker.
		assertNull(started(o));
		assertEquals("张三  13800000001\n上城区解放路100号3幢201", text(o, R.id.add));
		assertEquals("配送费：￥3.0", text(o, R.id.peisong_txt));
		assertEquals("共计：￥55.0", text(o, R.id.price));
		((TextView) o.findViewById(R.id.beizhu)).setText("少放辣");
		click(o, R.id.pay);
		waitFor(() -> o.isFinishing());
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		Intent i = started(o);
		assertEquals(MyOrderAc.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("ding"));
		MyOrderAc mine = open(MyOrderAc.class, i); // the unpaid orders, newest first
		ListView unpaid = (ListView) mine.findViewById(R.id.listview);
		waitFor(() -> unpaid.getAdapter().getCount() > 0);
		View first = unpaid.getAdapter().getView(0, null, unpaid);
		assertEquals("蜀香川菜馆", ((TextView) first.findViewById(R.id.store_name)).getText().toString());
		assertEquals("￥55.00", ((TextView) first.findViewById(R.id.price)).getText().toString());
		assertEquals("未付款", ((TextView) first.findViewById(R.id.status_txt)).getText().toString());

		// The server lists orders newest first, so row 0 is the order just placed, with the remark
		// and address it was sent with.
		JSONObject row = post("GetMyOrder", "userid", "1").getJSONArray("data").getJSONObject(0);
		assertEquals("2", row.getString("order_type"));
		JSONObject rice = row.getJSONArray("items").getJSONObject(1);
		assertEquals("米饭 x2", rice.getString("title") + " x" + rice.getString("quantity"));
		JSONObject detail = post("Cate_GetOrderDetail", "userid", "1", "order_number", row.getString("order_number")).getJSONObject("data");
		assertEquals("上城区解放路100号3幢201", detail.getString("consignee_address"));
		assertEquals("少放辣", detail.getString("remark"));
	}

	@Test
	public void confirmationWithoutAddressOpensThePickerAndUnderTheMinimumIsRefused() throws Exception {
		loginSeededUser();
		int before = orders();
		Order_WaiMAc o = confirm(1, 1); // 48 + 2 passes the minimum 20, but there is no address
		Intent pick = started(o);
		assertEquals(MyAddMannger_Activity.class.getName(), pick.getComponent().getClassName());
		assertEquals("2", pick.getStringExtra("type"));
		click(o, R.id.pay);
		assertEquals("请选择送餐地址", ShadowToast.getTextOfLatestToast());

		MyAddMannger_Activity m = open(MyAddMannger_Activity.class, pick);
		ListView lv = (ListView) m.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		waitFor(() -> m.isFinishing());
		// The result carries no data. The test expects the picked address to show anyway.
		shadowOf(o).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("张三  13800000001\n上城区解放路100号3幢201", text(o, R.id.add));

		click(o, R.id.pay);
		waitFor(() -> o.isFinishing());
		// Exactly one order was added by the pay tap.
		assertEquals(before + 1, orders());

		Order_WaiMAc small = confirm(0, 3); // 6 + 3 fee, under the minimum 20
		assertEquals("共计：￥9.0", text(small, R.id.price));
		click(small, R.id.pay);
		assertEquals("未达到起送价￥20.0", ShadowToast.getTextOfLatestToast());
		assertFalse(small.isFinishing());
		// The refused order added nothing on the server.
		assertEquals(before + 1, orders());
	}

	/** The server prices the order itself (the app sends only dish ids and counts) and checks what the screen checks. */
	@Test
	public void serverTotalsTakeawayOrdersFromItsOwnPricesAndRefusesBadOnes() throws Exception {
		JSONObject ok = post("Cate_WM_AddOrder", "userid", "1", "store_id", "3", "consignee_id", "1", "foods", "8:1,12:2");
		assertEquals("37.00", ok.getJSONObject("data").getString("total_amount")); // 25 + 2 x 5 + fee 2
		// Two of item 12 at 5 each come to 10, under store 3's minimum of 15.
		assertEquals("未达到起送价￥15", refusal("userid", "1", "store_id", "3", "consignee_id", "1", "foods", "12:2"));
		assertEquals("菜品不存在", refusal("userid", "1", "store_id", "3", "consignee_id", "1", "foods", "1:1"));
		// User 2 does not own address 1.
		assertEquals("地址不存在", refusal("userid", "2", "store_id", "3", "consignee_id", "1", "foods", "8:1"));
		assertEquals("该店铺不提供外卖", refusal("userid", "1", "store_id", "5", "consignee_id", "1", "foods", "1:1"));
		// An empty userid is treated as a guest.
		assertEquals("请先登录", refusal("userid", "", "store_id", "3", "consignee_id", "1", "foods", "8:1"));
	}

	private String refusal(String... kv) throws Exception {
		JSONObject r = post("Cate_WM_AddOrder", kv);
		// Status "1" marks a refusal, and msg carries the reason the test compares.
		assertEquals("1", r.getString("status"));
		return r.getString("msg");
	}
}

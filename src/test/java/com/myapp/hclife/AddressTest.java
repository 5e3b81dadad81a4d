/*
 * Drives the address-management screens through Robolectric against the per-test stub server that
 * AppTestBase starts. Each scenario reaches the list the way a user does, from the My tab or the
 * takeaway tab. It then adds, edits, deletes or taps rows and checks both the rows as drawn and
 * the stored default in the "defalse_add" preferences. Server answers arrive on worker threads, so
 * each step that calls the server goes through call or back. These take a snapshot of the latest
 * dialog and wait until a new progress dialog has been shown and dismissed before anything is
 * asserted.
 */
package com.myapp.hclife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.myapp.hclife.activity.merchant.WaiMai_Merchant_Ac;
import com.myapp.hclife.activity.my.AlterAddActivity;
import com.myapp.hclife.activity.my.MyActivity;
import com.myapp.hclife.activity.my.MyAddMannger_Activity;
import com.myapp.hclife.activity.my.NewAddActivity;
import com.myapp.lanfu.R;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends AppTestBase {
	/**
	 * The seeded user's only address as rows() renders it, without the "*" that the highlighted
	 * row carries.
	 */
	private static final String SEEDED = "张三 13800000001 上城区解放路100号3幢201";

	/** Opens the tab host (its home fills MainActivity2.region_names from the server). */
	private static ActivityController<TabMainActivity> home() {
		// The field is static, so clearing it first makes the wait below see this launch's server
		// load and not a value left behind by an earlier test.
		MainActivity2.region_names = null;
		ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class).setup();
		waitFor(() -> MainActivity2.region_names != null);
		return c;
	}

	/** The address screen as the My tab's 地址管理 row opens it for the seeded user. */
	/** The address list after 李雷's address was added through NewAddActivity (row 1; 张三's stays the default). */
	private static ActivityController<MyAddMannger_Activity> listWithASecondAddress() {
		ActivityController<MyAddMannger_Activity> c = listFromMyTab();
		// Opened with an explicit intent, not through the list's button, because only the saved
		// data matters here.
		NewAddActivity add = open(NewAddActivity.class, new Intent(c.get(), NewAddActivity.class));
		fill(add, "李雷", "13900000009", "上城区延安路1号");
		save(add);
		// The reload on resume is what puts 李雷's row at position 1.
		back(c);
		return c;
	}

	private static ActivityController<MyAddMannger_Activity> listFromMyTab() {
		TabMainActivity tabs = home().get();
		// Login happens after the tab host is built but before the My tab is clicked. The guest
		// test shows that clicking add_ry without a user only gives a "请先登录" toast.
		loginSeededUser();
		click(tabs, R.id.radio_my);
		MyActivity my = (MyActivity) tabs.getCurrentActivity();
		click(my, R.id.add_ry);
		Intent i = started(my);
		assertEquals(MyAddMannger_Activity.class.getName(), i.getComponent().getClassName());
		// Type "1" marks the My-tab entry. The takeaway entry sends "2", and with that type
		// tapping a row closes the screen.
		assertEquals("1", i.getStringExtra("type"));
		ActivityController<MyAddMannger_Activity> c = Robolectric.buildActivity(MyAddMannger_Activity.class, i).setup();
		// setup() runs onResume, which starts the first load, so this waits for its progress
		// dialog to close.
		waitFor(AddressTest::answered);
		return c;
	}

	/** The screen's "数据加载中..." dialog has come and gone: the server has answered. */
	private static boolean answered() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns false while no dialog exists yet or while a later non-progress dialog is the
		// latest one, so the wait keeps going in those cases.
		return d instanceof ProgressDialog && !d.isShowing();
	}

	/** Does something that calls the server and waits for the answer. */
	private static void call(Runnable r) {
		// The identity check below needs this snapshot. Without it, the already-dismissed dialog
		// from the previous load would satisfy answered() at once. If r shows no new dialog,
		// waitFor fails with "timed out" after 10 seconds.
		Dialog before = ShadowDialog.getLatestDialog();
		r.run();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && answered());
	}

	/** Coming back to the list (it reloads on every resume). */
	private static void back(ActivityController<MyAddMannger_Activity> c) {
		// Pausing and then resuming fires onResume, which reloads the list from the server.
		call(() -> c.pause().resume());
	}

	/** Rows as a person reads them: "name phone address", with a "*" on the highlighted one. */
	private static List<String> rows(MyAddMannger_Activity a) {
		ListView list = a.findViewById(R.id.listview);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position. The result
			// therefore reflects the adapter's data, not the views currently laid out. For the
			// seeded user it yields ["张三 13800000001 上城区解放路100号3幢201 *"].
			View row = list.getAdapter().getView(i, null, list);
			String s = tv(row, R.id.name) + " " + tv(row, R.id.phone) + " " + tv(row, R.id.add);
			out.add(row.findViewById(R.id.img).getVisibility() == View.VISIBLE ? s + " *" : s);
		}
		return out;
	}

	private static String tv(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void tapRow(MyAddMannger_Activity a, int pos) {
		ListView list = a.findViewById(R.id.listview);
		// Tapping a row sends a set-default request, so it is wrapped in call to wait for the
		// answer.
		call(() -> list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos));
	}

	/** Long-press a row and answer the dialog with the given button (删除 = positive, 修改 = negative). */
	private static void longPress(MyAddMannger_Activity a, int pos, int button) {
		ListView list = a.findViewById(R.id.listview);
		// The listener is invoked directly with a null view. The dialog it opens is then read back
		// as the latest alert dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择您的操作", shadowOf(d).getTitle().toString());
		d.getButton(button).performClick();
		// Idling runs the button's handler, which starts AlterAddActivity or opens the delete
		// confirmation, before the caller looks for its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The same three field ids serve both NewAddActivity and AlterAddActivity, so one helper fills
	 * either.
	 */
	private static void fill(Activity a, String name, String phone, String add) {
		((EditText) a.findViewById(R.id.name_edit)).setText(name);
		((EditText) a.findViewById(R.id.phone_edit)).setText(phone);
		((EditText) a.findViewById(R.id.add_edit)).setText(add);
	}

	/** Taps 保存 and returns the server's answer as the toast shows it. */
	private static String save(Activity a) {
		// Resetting first means a toast from an earlier step is never returned. If no toast
		// appears, the result is null.
		ShadowToast.reset();
		call(() -> click(a, R.id.right_txt));
		return ShadowToast.getTextOfLatestToast();
	}

	private static String prefs() {
		// Each missing key reads as "", so a blanked default renders as "   #": three spaces from
		// the empty name, phone and address, then "#" with no id.
		SharedPreferences p = MyApplication.getInstance().getSharedPreferences("defalse_add", 0);
		return p.getString("name", "") + " " + p.getString("phone", "") + " " + p.getString("add", "") + " #"
				+ p.getString("consignee_id", "");
	}

	@Test
	public void myTabListsTheUsersAddressesWithTheDefaultMarked_guestIsRefused() {
		TabMainActivity tabs = home().get();
		// Still a guest here, so the tap must be refused and must start nothing.
		click(tabs, R.id.radio_my);
		click(tabs.getCurrentActivity(), R.id.add_ry);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(started(tabs.getCurrentActivity()));

		// listFromMyTab builds its own tab host and logs in, so the second half of this test runs
		// as the seeded user.
		MyAddMannger_Activity list = listFromMyTab().get();
		assertEquals("管理送餐地址", text(list, R.id.name_txt));
		assertEquals(List.of(SEEDED + " *"), rows(list));
	}

	@Test
	public void aFailedReloadLeavesNoStaleRowShown() {
		ActivityController<MyAddMannger_Activity> c = listFromMyTab();
		ListView list = c.get().findViewById(R.id.listview);
		assertEquals(1, list.getChildCount());
		// With the server stopped, the reload triggered by back fails. Its dialog still closes,
		// which is why back returns.
		server.stop();
		back(c);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildCount counts laid-out rows, so zero shows that the old row was dropped after the
		// failure.
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void addSavesANewAddressThatTheListShowsOnReturn() throws Exception {
		ActivityController<MyAddMannger_Activity> c = listFromMyTab();
		click(c.get(), R.id.right_txt);
		NewAddActivity add = open(NewAddActivity.class, started(c.get()));
		assertEquals("新建送餐地址", text(add, R.id.name_txt));
		// A new address starts on the first region of the server's list. Picking item 1 moves it
		// to the second, 拱墅区.
		assertEquals("西湖区", text(add, R.id.city)); // first region of the server's list
		click(add, R.id.city_ly);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("拱墅区", text(add, R.id.city));

		fill(add, "李雷", "13900000009", "上城区延安路1号");
		assertEquals("添加成功", save(add));
		assertTrue(add.isFinishing());
		back(c);
		assertEquals(List.of(SEEDED + " *", "李雷 13900000009 上城区延安路1号"), rows(c.get()));
		// Confirms what the server stored, not what is drawn. The seeded address keeps "13" and
		// the new one gets "12", the id of item 1 in the region dialog.
		assertEquals(List.of("13", "12"), regions());
	}

	/** The region ids of user 1's addresses as the server keeps them. */
	private static List<String> regions() throws Exception {
		// Queries the server directly through DineInTest.call, bypassing the UI.
		JSONArray a = new JSONObject(DineInTest.call("Store", "Cate_WM_GetAddressList", "user_id", "1")).getJSONArray("data");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i).getString("region_id"));
		return out;
	}

	@Test
	public void editChangesTheAddressAndTheStoredDefault() throws Exception {
		ActivityController<MyAddMannger_Activity> c = listFromMyTab();
		// The negative button is 修改, so this must start AlterAddActivity for row 0.
		longPress(c.get(), 0, AlertDialog.BUTTON_NEGATIVE);
		Intent i = started(c.get());
		assertEquals(AlterAddActivity.class.getName(), i.getComponent().getClassName());
		AlterAddActivity alter = open(AlterAddActivity.class, i);
		assertEquals("修改送餐地址", text(alter, R.id.name_txt));
		assertEquals("张三", text(alter, R.id.name_edit));
		assertEquals("13800000001", text(alter, R.id.phone_edit));
		assertEquals("上城区解放路100号3幢201", text(alter, R.id.add_edit));
		assertEquals("上城区", text(alter, R.id.city)); // the address's own region

		((EditText) alter.findViewById(R.id.add_edit)).setText("上城区解放路100号5幢101");
		click(alter, R.id.city_ly);
		// Item 0 is 西湖区, which the server then stores as region "11".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("修改成功", save(alter));
		assertEquals(List.of("11"), regions());
		assertTrue(alter.isFinishing());
		// The stored default is rewritten here because the edited row is consignee 1, the one
		// marked as default.
		assertEquals("张三 13800000001 上城区解放路100号5幢101 #1", prefs()); // row 0 is the default
		back(c);
		assertEquals(List.of("张三 13800000001 上城区解放路100号5幢101 *"), rows(c.get()));
	}

	@Test
	public void editingARowThatIsNotTheDefaultLeavesTheStoredDefault() {
		ActivityController<MyAddMannger_Activity> c = listWithASecondAddress();
		// Makes 李雷 (consignee 1000) the stored default before 张三 is edited.
		tapRow(c.get(), 1);
		longPress(c.get(), 0, AlertDialog.BUTTON_NEGATIVE); // 张三, no longer the default
		AlterAddActivity alter = open(AlterAddActivity.class, started(c.get()));
		((EditText) alter.findViewById(R.id.add_edit)).setText("上城区解放路100号5幢101");
		assertEquals("修改成功", save(alter));
		// The edit of 张三 must not overwrite the stored default, which stays 李雷's.
		assertEquals("李雷 13900000009 上城区延安路1号 #1000", prefs());
	}

	@Test
	public void deleteRemovesTheAddressAndBlanksTheStoredDefaultWhenNoneIsLeft() {
		ActivityController<MyAddMannger_Activity> c = listFromMyTab();
		// Tapping stores this row as the default, which gives the deletion below something to
		// blank.
		tapRow(c.get(), 0); // the takeaway's stored address is this one
		assertEquals("张三 13800000001 上城区解放路100号3幢201 #1", prefs());
		ShadowToast.reset();

		// The positive button is 删除. It only opens a confirmation, and the server delete happens
		// on that dialog's positive button.
		longPress(c.get(), 0, AlertDialog.BUTTON_POSITIVE);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗？", shadowOf(confirm).getMessage().toString());
		call(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		// The row disappears right after the delete answer, without a reload.
		assertEquals(List.of(), rows(c.get()));
		assertEquals("   #", prefs());

		back(c); // the server's list is empty now, which is no error
		assertEquals(List.of(), rows(c.get()));
		// Toasts were reset above, so a count of zero shows that an empty server list raised no
		// error toast on the reload.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void deletingTheStoredDefaultBlanksItWhileOtherAddressesRemain() {
		ActivityController<MyAddMannger_Activity> c = listWithASecondAddress();
		tapRow(c.get(), 1);
		assertEquals("李雷 13900000009 上城区延安路1号 #1000", prefs());
		longPress(c.get(), 1, AlertDialog.BUTTON_POSITIVE);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		call(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		assertEquals(1, rows(c.get()).size());
		// Blanking happens even though 张三's address remains; it is not promoted to the stored
		// default.
		assertEquals("   #", prefs()); // no longer the removed consignee 1000
	}

	@Test
	public void tappingARowMakesItTheOnlyDefault() {
		ActivityController<MyAddMannger_Activity> c = listWithASecondAddress();
		ShadowToast.reset();

		tapRow(c.get(), 1);
		assertEquals("设置默认地址成功!", ShadowToast.getTextOfLatestToast());
		// With type "1" the screen stays open after a tap. Contrast the takeaway entry below.
		assertFalse(c.get().isFinishing()); // type "1" stays
		assertEquals(List.of(SEEDED, "李雷 13900000009 上城区延安路1号 *"), rows(c.get()));
		assertEquals("李雷 13900000009 上城区延安路1号 #1000", prefs());
		// After the reload the server puts its default first, so the order flips and 李雷 leads.
		back(c); // the server lists its one default first
		assertEquals(List.of("李雷 13900000009 上城区延安路1号 *", SEEDED), rows(c.get()));
	}

	@Test
	public void takeawayPickStoresTheTappedAddressAndCloses() {
		ActivityController<TabMainActivity> tabs = home();
		loginSeededUser();
		click(tabs.get(), R.id.radio_shangjia);
		WaiMai_Merchant_Ac shop = (WaiMai_Merchant_Ac) tabs.get().getCurrentActivity();
		click(shop, R.id.add_add);
		Intent i = started(shop);
		assertEquals(MyAddMannger_Activity.class.getName(), i.getComponent().getClassName());
		// The takeaway tab opens the same screen with type "2".
		assertEquals("2", i.getStringExtra("type"));

		ActivityController<MyAddMannger_Activity> c = Robolectric.buildActivity(MyAddMannger_Activity.class, i).setup();
		waitFor(AddressTest::answered);
		tapRow(c.get(), 0);
		assertEquals("设置默认地址成功!", ShadowToast.getTextOfLatestToast());
		// With type "2" a tap stores the choice and also finishes the screen.
		assertTrue(c.get().isFinishing());
		assertEquals("张三 13800000001 上城区解放路100号3幢201 #1", prefs());
		// Resuming the tab host lets the takeaway tab reread the stored address.
		tabs.pause().resume(); // back on the takeaway tab, which shows the picked address
		assertEquals("上城区解放路100号3幢201", text(shop, R.id.add));
	}

	@Test
	public void saveIsRefusedWhileNameOrPhoneOrAddressIsEmpty() {
		ActivityController<MyAddMannger_Activity> c = listFromMyTab();
		NewAddActivity add = open(NewAddActivity.class, new Intent(c.get(), NewAddActivity.class));
		// Each case blanks one field. The third uses a single space, so an address made only of
		// whitespace also counts as empty.
		String[][] cases = { { "", "13900000009", "延安路1号" }, { "李雷", "", "延安路1号" }, { "李雷", "13900000009", " " } };
		for (String[] f : cases) {
			fill(add, f[0], f[1], f[2]);
			assertEquals("请填写联系人、电话和地址", save(add));
			assertFalse(add.isFinishing());
		}
		// The same check runs on the edit screen, by clearing only the phone.
		longPress(c.get(), 0, AlertDialog.BUTTON_NEGATIVE);
		AlterAddActivity alter = open(AlterAddActivity.class, started(c.get()));
		((EditText) alter.findViewById(R.id.phone_edit)).setText("");
		assertEquals("请填写联系人、电话和地址", save(alter));
		assertFalse(alter.isFinishing());

		back(c);
		// After all the refused saves, the list still holds only the seeded address.
		assertEquals(List.of(SEEDED + " *"), rows(c.get()));
	}
}

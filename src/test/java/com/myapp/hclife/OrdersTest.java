/*
 * Drives the order screens end to end against the stub server. Each test logs in the seeded user
 * and reaches MyOrderAc through the tab host, just as the My tab does. The helpers build each list
 * row through its adapter, so assertions compare plain "store | status | total | items" strings.
 * Every click that sends a request is followed by waitLoaded, which blocks until that activity's
 * loading dialog closes, before the screen is read. When a test needs an unpaid order it creates
 * one first by posting the takeaway order call with FastHttp. The paid rows in PAID come from the
 * server's seed data.
 */
package com.myapp.hclife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.myapp.hclife.activity.ImageActivity;
import com.myapp.hclife.activity.comment.CommentAc;
import com.myapp.hclife.activity.comment.CommentLilstAc;
import com.myapp.hclife.activity.diancan.Merchant_DetailsAc;
import com.myapp.hclife.activity.my.MyActivity;
import com.myapp.hclife.activity.my.MyOrderAc;
import com.myapp.hclife.activity.waimai.DingDanDetailAc;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import uk.co.senab.photoview.PhotoView;

/** My orders (user 1 has three paid ones seeded): both tabs, deleting ticked ones, the detail, a comment with a photo, a photo full screen. */
public class OrdersTest extends AppTestBase {
	/** Newest first: 05-12, 05-10, 05-04 (the seed lists them 05-10, 05-12, 05-04). */
	private static final List<String> PAID = List.of("快乐汉堡 | 待评价 | ￥57.00 | 汉堡套餐 x2\n可乐 x1",
			"蜀香川菜馆 | 待评价 | ￥52.00 | 水煮鱼 x1\n米饭 x2", "小城西餐厅 | 已评价 | ￥120.00 | 西冷牛排 x1\n提拉米苏 x1");

	/** Places an unpaid takeaway order at 粤味轩 (store 2) for user 1, as Order_WaiMAc sends it. */
	private static void placeTakeawayOrder() {
		// A LinkedHashMap iterates in insertion order, so the form fields are handed over in the
		// order they are put.
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("app", "Store");
		p.put("class", "Cate_WM_AddOrder");
		// The sign value is Utils.stringTomd5 of the app and class values joined and followed by
		// Contants.MIYAO. TakeawayTest.post builds it the same way.
		p.put("sign", Utils.stringTomd5("StoreCate_WM_AddOrder" + Contants.MIYAO));
		p.put("userid", "1");
		p.put("store_id", "2");
		p.put("consignee_id", "1");
		// This is a comma list of id:count pairs, one each of items 2 and 3. The unpaid row for
		// this order shows ￥66.00.
		p.put("foods", "2:1,3:1");
		p.put("remark", "");
		// A one-element array lets the anonymous callback hand the body back through an
		// effectively final local. waitFor polls until it is non-null.
		String[] body = new String[1];
		FastHttp.ajax(Contants.rul, p, new AjaxCallBack() {
			public void callBack(ResponseEntity r) {
				body[0] = r.getContentAsString();
			}

			public boolean stop() {
				return false;
			}
		});
		waitFor(() -> body[0] != null);
		// The body doubles as the failure message, so a refused order shows the server's answer.
		assertTrue(body[0], body[0].contains("下单成功"));
	}

	/** Opens MyOrderAc the way the My tab's 我的订单 row does (unpaid tab first), then the paid tab if asked. */
	private MyOrderAc openOrders(boolean paid) {
		TabMainActivity tabs = open(TabMainActivity.class, null);
		click(tabs, R.id.radio_my);
		MyActivity my = (MyActivity) tabs.getCurrentActivity();
		click(my, R.id.dingdan_ry);
		// Opens MyOrderAc with the intent MyActivity actually started, so it gets the same extras
		// as in the app.
		MyOrderAc a = open(MyOrderAc.class, started(my));
		// Waits for the unpaid tab's request before switching, so rows read afterwards belong to
		// the tab that was asked for.
		waitLoaded(a);
		if (paid) {
			click(a, R.id.yifu);
			waitLoaded(a);
		}
		return a;
	}

	/** Waits until the screen's loading dialog is gone (its request has answered). */
	private static void waitLoaded(BaseActivity a) {
		// A dialog that was never created (null) counts as loaded, as does one that has been
		// dismissed.
		waitFor(() -> a.dialog == null || !a.dialog.isShowing());
	}

	private static void idle() {
		// Runs everything queued on the main looper now, such as dialog button handlers and list
		// updates posted by callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView list, int i) {
		// Unwraps any header/footer wrapper so that index i is data row i of the real adapter.
		ListAdapter ad = list.getAdapter();
		if (ad instanceof HeaderViewListAdapter)
			ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		// Builds a fresh row view with a throwaway parent, so any row can be read whether or not
		// the ListView has laid it out.
		return ad.getView(i, null, new FrameLayout(list.getContext()));
	}

	/** "store | status | total | items" for each order row. */
	private static List<String> rows(MyOrderAc a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			// The format matches the PAID entries. ms_txt holds the items one per line, e.g. "水煮鱼
			// x1\n米饭 x2".
			out.add(t(v, R.id.store_name) + " | " + t(v, R.id.status_txt) + " | " + t(v, R.id.price) + " | " + t(v, R.id.ms_txt));
		}
		return out;
	}

	private static String t(View v, int id) {
		// Casts straight to TextView, so an id on any other view type throws ClassCastException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent tapRow(MyOrderAc a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// getChildAt(pos) is a laid-out child, so pos must be a row that is currently on screen.
		// Both position and id are passed as pos.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		return started(a);
	}

	/** The paid 蜀香川菜馆 dine-in order's detail, opened from its row in the paid tab. */
	private DingDanDetailAc openPaidDetail() {
		MyOrderAc a = openOrders(true);
		// Row 1 of the paid tab is the middle PAID entry, 蜀香川菜馆.
		DingDanDetailAc d = open(DingDanDetailAc.class, tapRow(a, 1));
		waitLoaded(d);
		return d;
	}

	/** The last screen the activity started for a result with this action. */
	private static Intent forResult(Activity a, String action) {
		Intent last = null;
		// Drains every pending start-for-result and keeps the last one with that action. A later
		// call therefore only sees screens started after the earlier one.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null;)
			if (action.equals(r.intent.getAction()))
				last = r.intent;
		return last;
	}

	/** Writes the comment and taps 发布. */
	private static void publish(CommentAc c, String body) {
		((TextView) c.findViewById(R.id.content)).setText(body);
		// right_txt is the title bar's right-hand button, which reads 发布 here.
		click(c, R.id.right_txt);
		waitLoaded(c);
	}

	@Test
	public void listShowsUnpaidAndPaidTabsAndNothingForAUserWithoutOrders() {
		loginSeededUser();
		placeTakeawayOrder();
		MyOrderAc a = openOrders(false);
		// Only the freshly placed takeaway order is unpaid. Its total is ￥66.00.
		assertEquals(List.of("粤味轩 | 未付款 | ￥66.00 | 回锅肉 x1\n宫保鸡丁 x1"), rows(a));
		click(a, R.id.yifu);
		waitLoaded(a);
		assertEquals(PAID, rows(a));

		// Switches the logged-in user's id to one with no orders, without logging in again. Both
		// tabs must then come back empty.
		MyApplication.getInstance().user.setUser_id("3");
		MyOrderAc empty = openOrders(false);
		assertEquals(0, rows(empty).size());
		click(empty, R.id.yifu);
		waitLoaded(empty);
		assertEquals(0, rows(empty).size());
	}

	@Test
	public void deletesTheTickedOrders() {
		loginSeededUser();
		MyOrderAc a = openOrders(true);
		click(a, R.id.right_txt); // 编辑
		assertEquals(View.VISIBLE, a.findViewById(R.id.delete).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The tick goes on the laid-out row view, not a row built by row(), because the screen
		// deletes what its visible rows have ticked.
		list.getChildAt(0).findViewById(R.id.check_box).performClick(); // 快乐汉堡
		click(a, R.id.delete_txt);
		waitLoaded(a);
		List<String> left = List.of(PAID.get(1), PAID.get(2));
		assertEquals(left, rows(a));
		// Reopening sends a new request, so the two remaining rows prove the delete reached the
		// server.
		assertEquals(left, rows(openOrders(true))); // gone on the server too
	}

	@Test
	public void deletingWithNothingTickedIsRefusedAndKeepsTheList() {
		loginSeededUser();
		MyOrderAc a = openOrders(true);
		click(a, R.id.right_txt);
		// Pressing delete with nothing ticked must be refused with a toast and send nothing.
		click(a, R.id.delete_txt);
		waitLoaded(a);
		assertEquals("请选择订单", ShadowToast.getTextOfLatestToast());
		assertEquals(PAID, rows(a));
		// After edit mode and the refused delete, tapping a row must still open the detail.
		assertEquals(DingDanDetailAc.class.getName(), tapRow(a, 2).getComponent().getClassName());
	}

	@Test
	public void aFailedReloadLeavesNoStaleOrderRowShown() {
		loginSeededUser();
		MyOrderAc a = openOrders(true);
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertTrue(list.getChildCount() > 0);
		// With the server stopped, the paid tab's reload fails.
		server.stop();
		click(a, R.id.yifu);
		waitLoaded(a);
		// Lets the list's posted relayout run before its children are counted.
		idle();
		// Counts laid-out child views rather than adapter rows, so a row left drawn from the
		// earlier load would fail the test.
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void detailShowsTheOrderAndOffersCommentOnlyWhenPaidAndNotCommented() {
		loginSeededUser();
		DingDanDetailAc d = openPaidDetail();
		assertEquals("蜀香川菜馆", text(d, R.id.store_name));
		assertEquals("电话：0571-86000001", text(d, R.id.phone));
		assertEquals("地址：上城区解放路12号", text(d, R.id.add_txt));
		LinearLayout items = (LinearLayout) d.findViewById(R.id.ly);
		// Each item row's cells are name, count and unit price. 48 x1 plus 2 x2 gives the ￥52.00
		// total checked below.
		assertEquals(2, items.getChildCount());
		assertEquals("水煮鱼x1￥48", cells((ViewGroup) items.getChildAt(0)));
		assertEquals("米饭x2￥2", cells((ViewGroup) items.getChildAt(1)));
		assertEquals("共计：￥52.00", text(d, R.id.sum));
		assertEquals("订单状态：待评价", text(d, R.id.paystatus));
		assertEquals("预订时间：2024-05-10 11:00-13:00  大厅 A1", text(d, R.id.yuetime));
		assertEquals("付款时间：2024-05-10 10:35:00", text(d, R.id.paytime));
		assertEquals(View.VISIBLE, d.findViewById(R.id.comment_txt).getVisibility());

		// Placing a new order makes it row 0 of the unpaid tab opened next.
		placeTakeawayOrder(); // unpaid takeaway: no booking time, no 评价
		DingDanDetailAc u = open(DingDanDetailAc.class, tapRow(openOrders(false), 0));
		waitLoaded(u);
		assertEquals("订单状态：未付款", text(u, R.id.paystatus));
		assertEquals(View.GONE, u.findViewById(R.id.yuetime).getVisibility());
		assertEquals(View.GONE, u.findViewById(R.id.comment_txt).getVisibility());
	}

	private static String cells(ViewGroup row) {
		// Joins the texts of all children with no separator. A child that is not a TextView would
		// throw.
		String s = "";
		for (int i = 0; i < row.getChildCount(); i++)
			s += ((TextView) row.getChildAt(i)).getText();
		return s;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs the app: decodes the local photo for real
	public void commentsAnOrderWithAPhoto() throws Exception {
		loginSeededUser();
		DingDanDetailAc d = openPaidDetail();
		click(d, R.id.comment_txt);
		CommentAc c = open(CommentAc.class, started(d));
		assertEquals("蜀香川菜馆", text(c, R.id.name_txt));

		// The photo slot opens a chooser dialog, and its negative button is 相册.
		click(c, R.id.img_one);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 相册
		idle();
		// The file only supplies a Uri for the pick result. The image itself comes from the crop
		// result's "data" bitmap.
		File picked = File.createTempFile("pick", ".png");
		shadowOf(c).receiveResult(forResult(c, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The crop request is only started once the pick result arrives, so the two results must
		// be delivered in this order.
		shadowOf(c).receiveResult(forResult(c, "com.android.camera.action.CROP"), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		// The crop result starts the upload. Waiting for the dialog to close means the server has
		// answered.
		waitLoaded(c);
		// The slot's tag holds the uploaded photo's id. c.imgs maps that id to the local path
		// shown full size below.
		Object photoId = c.findViewById(R.id.img_one).getTag();
		assertNotNull("uploaded", photoId);

		click(c, R.id.img_one); // a photo is there: the dialog offers 查看大图
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent big = started(c);
		assertEquals(ImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(c.imgs.get(photoId.toString()), big.getStringExtra("url"));
		ImageActivity own = open(ImageActivity.class, big); // the local file, full size
		assertNotNull(((PhotoView) own.findViewById(R.id.iv_photo)).getDrawable());

		publish(c, "水煮鱼很嫩");
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("感谢您的评论~", shadowOf(thanks).getMessage().toString());
		thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Pressing OK on the thank-you dialog closes the comment screen.
		assertTrue(c.isFinishing());

		// the store's comment list and score include it; the order is now commented
		CommentLilstAc list = open(CommentLilstAc.class, new Intent().putExtra("id", "1"));
		waitLoaded(list);
		View first = row((ListView) list.findViewById(R.id.list_view), 0);
		assertEquals("张三", t(first, R.id.name));
		assertEquals("水煮鱼很嫩", t(first, R.id.comment));
		ViewGroup photos = (ViewGroup) first.findViewById(R.id.ly_img);
		assertEquals(1, photos.getChildCount());
		// The photo shown in the list is a server URL under /files/, not the local file that was
		// picked.
		assertTrue(photos.getChildAt(0).findViewById(R.id.img).getTag().toString().startsWith(server.base() + "/files/"));
		Merchant_DetailsAc store = open(Merchant_DetailsAc.class, new Intent().putExtra("id", "1"));
		waitLoaded(store);
		// 18.5 / 4 = 4.625, which is shown to one decimal.
		assertEquals("4.6分", text(store, R.id.scroe_txt)); // (5 + 4 + 4.5 + 5) / 4
		// Reopens the detail with a fresh request so the status comes from the server.
		d = openPaidDetail();
		assertEquals("订单状态：已评价", text(d, R.id.paystatus));
		assertEquals(View.GONE, d.findViewById(R.id.comment_txt).getVisibility());
	}

	@Test
	public void emptyCommentIsNotSentAndAnOrderIsCommentedOnlyOnce() {
		loginSeededUser();
		// Order "1" is the paid 蜀香川菜馆 order, not yet commented.
		Intent comment = new Intent(MyApplication.getInstance(), CommentAc.class).putExtra("name", "蜀香川菜馆")
				.putExtra("store_name", "蜀香川菜馆").putExtra("order_id", "1"); // as DingDanDetailAc's 评价 sends it
		CommentAc c = open(CommentAc.class, comment);
		// A body of spaces only counts as empty. It is refused with a toast and no thank-you
		// dialog appears.
		publish(c, "  ");
		assertEquals("说点什么吧~", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		publish(c, "好吃");
		assertEquals("感谢您的评论~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A second comment screen for the same order posts normally, and the server refuses it
		// with a toast.
		CommentAc again = open(CommentAc.class, comment);
		publish(again, "再评一次");
		assertEquals("该订单已评价", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingACommentPhotoShowsItFullScreen() {
		// No login is needed to browse a store's comments.
		CommentLilstAc list = open(CommentLilstAc.class, new Intent().putExtra("id", "1"));
		waitLoaded(list);
		View first = row((ListView) list.findViewById(R.id.list_view), 0); // seeded comment with photo cmt3
		((ViewGroup) first.findViewById(R.id.ly_img)).getChildAt(0).findViewById(R.id.img).performClick();
		Intent big = started(list);
		assertEquals(server.base() + "/img/cmt3.png", big.getStringExtra("url"));
		ImageActivity img = open(ImageActivity.class, big);
		PhotoView photo = (PhotoView) img.findViewById(R.id.iv_photo);
		// The full-size image loads asynchronously from the server URL, so the test waits for a
		// drawable.
		waitFor(() -> photo.getDrawable() != null);
	}
}

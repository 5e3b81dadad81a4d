package com.myapp.hclife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.myapp.hclife.activity.community.Move_Ac;
import com.myapp.hclife.activity.community.ProposalListAc;
import com.myapp.hclife.activity.more.MoreActivity;
import com.myapp.hclife.activity.my.*;
import com.myapp.hclife.entity.User;
import com.myapp.hclife.utils.FileUtil;
import com.myapp.hclife.utils.LoginUtils;
import com.myapp.lanfu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * End-to-end account flows against the test server: login, register, password reset and change,
 * logout and avatar upload.
 */
public class AccountTest extends AppTestBase {
	private ActivityController<TabMainActivity> host;

	/** The tab host with the given tab shown. */
	private Activity tab(int radio) {
		// A fresh tab host each call; it is kept so tests can pause, resume or switch tabs.
		host = Robolectric.buildActivity(TabMainActivity.class).setup();
		click(host.get(), radio);
		return host.get().getCurrentActivity();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void waitToast(String msg) {
		waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next screen the app starts (the HTTP answers come on worker threads). */
	static Intent next(Activity a, Class<?> type) {
		// An array holder, because lambdas can only assign into effectively final locals.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = started(a)) != null);
		assertEquals(type.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** The code the server texted to the number (the SMS a person would read). */
	String smsCode(String phone) {
		String[] code = new String[1];
		waitFor(() -> (code[0] = server.sms(phone)) != null);
		return code[0];
	}

	/** Logs in through LoginActivity; returns the screen (finishing when the server accepted). */
	static LoginActivity logIn(Intent intent, String phone, String pwd) {
		// Returns once the screen finishes or a toast appears, whichever comes first.
		LoginActivity login = open(LoginActivity.class, intent);
		type(login, R.id.name_edit, phone);
		type(login, R.id.pwd_edit, pwd);
		// Cleared so an older toast cannot end the wait early.
		ShadowToast.reset();
		click(login, R.id.login_btn);
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	@Test
	public void logInFromTheMyTabKeepsTheUserAndShowsTheNickname() throws Exception {
		MyActivity my = (MyActivity) tab(R.id.radio_my);
		assertEquals("您还没有登陆哦~", text(my, R.id.txt));
		click(my, R.id.tologin);
		Intent intent = next(my, LoginActivity.class);

		LoginActivity login = open(LoginActivity.class, intent);
		click(login, R.id.login_btn);
		// Empty fields are refused before any request, so the toast is checked without waiting.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.name_edit, "13800000001");
		click(login, R.id.login_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(logIn(intent, "13800000001", "wrong").isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(LoginUtils.isLogin());

		assertTrue(logIn(intent, "13800000001", "123456").isFinishing());
		assertEquals("1", MyApplication.getInstance().user.getUser_id());
		assertEquals("张三", ((User) FileUtil.readObject(my, "user")).getNike());
		// The saved user file must not hold the password's bytes. ISO-8859-1 maps every byte to
		// one char.
		assertFalse(new String(Files.readAllBytes(my.getFileStreamPath("user").toPath()), "ISO-8859-1").contains("123456"));
		// The tab shows the nickname only after a resume.
		host.pause().resume(); // back on the tab host
		assertEquals("张三", text(my, R.id.txt));
	}

	@Test
	public void registerTakesThePhoneThenTheServersCodeThenNicknameAndPassword() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.right_txt);
		RegisterActivity reg = open(RegisterActivity.class, next(login, RegisterActivity.class));
		type(reg, R.id.edit_register, "1390000");
		click(reg, R.id.register_btn);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edit_register, "13900000009");
		click(reg, R.id.register_btn);
		Intent intent = next(reg, RegisterCodeActivity.class);
		assertEquals("13900000009", intent.getStringExtra("phone"));

		RegisterCodeActivity code = open(RegisterCodeActivity.class, intent);
		String sms = smsCode("13900000009");
		click(code, R.id.next_btn);
		assertEquals("请输入手机收到的正确验证码", ShadowToast.getTextOfLatestToast());
		// Picks a code sure to differ from the one sent.
		type(code, R.id.edit_code, "000000".equals(sms) ? "111111" : "000000");
		click(code, R.id.next_btn);
		waitToast("验证码错误");
		type(code, R.id.edit_code, sms);
		click(code, R.id.next_btn);

		SetPwdActivity set = open(SetPwdActivity.class, next(code, SetPwdActivity.class));
		click(set, R.id.finish_btn);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(set, R.id.edit_name, "小明");
		type(set, R.id.edit_pwd1, "abc123");
		type(set, R.id.edit_pwd2, "abc124");
		click(set, R.id.finish_btn);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(set, R.id.edit_pwd2, "abc123");
		click(set, R.id.finish_btn);
		waitToast("请登录");
		assertTrue(logIn(next(set, LoginActivity.class), "13900000009", "abc123").isFinishing());
		assertEquals("小明", MyApplication.getInstance().user.getNike());

		// the number is now taken: asking for a code again is refused
		ShadowToast.reset();
		// Opening the code screen asks for a code again; the number is now registered.
		open(RegisterCodeActivity.class, intent);
		waitToast("该手机号已注册");
	}

	@Test
	public void forgotPasswordSetsANewOneThatLogsInWhileTheOldFails() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.forgot_pwd);
		Retrieve_PasswordAc ask = open(Retrieve_PasswordAc.class, next(login, Retrieve_PasswordAc.class));
		type(ask, R.id.edit_retrievepwd, "138000000");
		click(ask, R.id.submit_btn);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(ask, R.id.edit_retrievepwd, "13800000002");
		click(ask, R.id.submit_btn);

		Retrieve_PasswordCodeAc code = open(Retrieve_PasswordCodeAc.class, next(ask, Retrieve_PasswordCodeAc.class));
		String sms = smsCode("13800000002");
		click(code, R.id.next_btn);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		// One digit longer, so it never matches the code.
		type(code, R.id.edit_code, sms + "9");
		click(code, R.id.next_btn);
		waitToast("验证码错误");
		type(code, R.id.edit_code, sms);
		click(code, R.id.next_btn);

		Retrieve_PwdSetAc set = open(Retrieve_PwdSetAc.class, next(code, Retrieve_PwdSetAc.class));
		click(set, R.id.submit_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(set, R.id.edit_pwd1, "newpass");
		type(set, R.id.edit_pwd2, "newpass");
		click(set, R.id.submit_btn);
		Intent relogin = next(set, LoginActivity.class);

		// The old password must now fail.
		assertFalse(logIn(relogin, "13800000002", "123456").isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn(relogin, "13800000002", "newpass").isFinishing());
		assertEquals("李四", MyApplication.getInstance().user.getNike());

		// an unknown number gets no code
		ShadowToast.reset();
		open(Retrieve_PasswordCodeAc.class, new Intent().putExtra("phone", "13900000000"));
		waitToast("该手机号未注册");
	}

	@Test
	public void resendCanBeTappedAgainAfterAFailedRequest() {
		Activity reg = open(RegisterCodeActivity.class, new Intent().putExtra("phone", "13800000001"));
		waitToast("该手机号已注册");
		Activity ret = open(Retrieve_PasswordCodeAc.class, new Intent().putExtra("phone", "13900000000"));
		waitToast("该手机号未注册");
		for (Activity a : new Activity[] { reg, ret }) {
			ShadowToast.reset();
			// A refusal from the server must leave the resend button enabled.
			click(a, R.id.time_btn); // the server refuses the number again
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(a.findViewById(R.id.time_btn).isEnabled());
		}
		// With the server gone, a failed connection must re-enable the button too.
		server.stop();
		for (Activity a : new Activity[] { reg, ret }) {
			click(a, R.id.time_btn); // no connection
			waitFor(() -> a.findViewById(R.id.time_btn).isEnabled());
		}
	}

	@Test
	public void changePasswordChecksTheOldOne() {
		loginSeededUser();
		MyActivity my = (MyActivity) tab(R.id.radio_my);
		click(my, R.id.info_ry);
		UpDataPwdAc up = open(UpDataPwdAc.class, next(my, UpDataPwdAc.class));
		click(up, R.id.finish_btn);
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
		type(up, R.id.edit_old, "000000");
		type(up, R.id.edit_new, "654321");
		type(up, R.id.edit_pwd2, "654320");
		click(up, R.id.finish_btn);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(up, R.id.edit_pwd2, "654321");
		click(up, R.id.finish_btn);
		waitToast("原密码错误");
		type(up, R.id.edit_old, "123456");
		click(up, R.id.finish_btn);
		waitToast("修改成功");
		assertTrue(up.isFinishing());

		assertFalse(logIn(null, "13800000001", "123456").isFinishing());
		assertTrue(logIn(null, "13800000001", "654321").isFinishing());
	}

	@Test
	public void logOutClearsTheUserAndGuestScreensStillOpen() {
		// Also saved to file, so logout has to delete it.
		FileUtil.saveObject(RuntimeEnvironment.getApplication(), loginSeededUser(), "user");
		MoreActivity more = (MoreActivity) tab(R.id.radio_more);
		assertEquals(View.VISIBLE, more.findViewById(R.id.outlogin).getVisibility());
		click(more, R.id.outlogin);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(LoginUtils.isLogin());
		assertNull(FileUtil.readObject(more, "user"));
		assertEquals(View.GONE, more.findViewById(R.id.outlogin).getVisibility());
		next(more, LoginActivity.class);
		click(host.get(), R.id.radio_my);
		assertEquals("您还没有登陆哦~", text(host.get().getCurrentActivity(), R.id.txt));

		// Guest screens must open with no user; the name shows empty.
		Move_Ac move = open(Move_Ac.class, new Intent().putExtra("str_store_id", "1"));
		assertEquals("", text(move, R.id.name));
		open(ProposalListAc.class, new Intent().putExtra("str_store_id", "1"));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShownFromTheServer() throws Exception {
		loginSeededUser();
		MyActivity my = (MyActivity) tab(R.id.radio_my);
		// Results go to the host, which started the activities for the tab.
		ShadowActivity tabs = Shadow.extract(host.get()); // the host's own shadow (TabHostShadows.Group)
		click(my, R.id.head_img);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 相册
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult pick = tabs.getNextStartedActivityForResult();
		// The request codes the screen uses: 100 for picking and 103 for cropping.
		assertEquals(100, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		Uri picked = Uri.parse("content://gallery.test/images/7");
		// Fakes the picked image's row; every column reads as index 0 and gives the file path.
		shadowOf(my.getContentResolver()).setCursor(picked, new BaseCursor() { // the picked image's row: its file path
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return "/sdcard/DCIM/7.jpg";
			}
		});
		tabs.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = tabs.getNextStartedActivityForResult();
		assertEquals(103, crop.requestCode);
		assertEquals(picked, crop.intent.getData());

		// The crop returns its bitmap in the "data" extra.
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		tabs.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		String base = server.base() + "/files/";
		waitFor(() -> MyApplication.getInstance().user.getHead_img().startsWith(base));
		String url = MyApplication.getInstance().user.getHead_img();
		// The server must hand back exactly the bytes the app wrote to head.jpg and uploaded.
		byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "head.jpg").toPath());
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}
		assertEquals(url, ((User) FileUtil.readObject(my, "user")).getHead_img());
		String shown = ImageLoader.getInstance().getLoadingUriForView((ImageView) my.findViewById(R.id.head_img));
		assertTrue(shown, shown.startsWith(url + "_")); // UIL's key: URL + "_" + size
	}
}

/*
 * Covers the More tab under Robolectric: the version check and its download, the cache size and
 * clearing, feedback with its login and input checks, and the article pages. Each test opens the
 * tab through TabMainActivity and taps a row. It then checks toasts, dialogs or the activity
 * started next, using helpers from AppTestBase and AccountTest.
 */
package com.myapp.hclife;

import static com.myapp.hclife.AccountTest.next;
import static com.myapp.hclife.AccountTest.type;
import static com.myapp.hclife.AccountTest.waitToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import com.myapp.hclife.activity.more.FeedbackActivity;
import com.myapp.hclife.activity.more.JieShaoAc;
import com.myapp.hclife.activity.more.MoreActivity;
import com.myapp.hclife.activity.my.LoginActivity;
import com.myapp.lanfu.R;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTestBase {
	/**
	 * Returns whatever child activity the tab host shows after the radio_more tap.
	 */
	private MoreActivity more() {
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		click(tabs, R.id.radio_more);
		return (MoreActivity) tabs.getCurrentActivity();
	}

	private static AlertDialog dialog(String title) {
		// The one-element array lets the lambda keep the dialog it matched. Matching the title too
		// skips other dialogs, such as a loading one, that show first.
		AlertDialog[] d = new AlertDialog[1];
		waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
				&& title.equals(String.valueOf(shadowOf(d[0]).getTitle())));
		return d[0];
	}

	@Test
	public void checkVersionOffersTheServersNewerVersionElseSaysUpToDate() throws Exception {
		MoreActivity more = more();
		assertEquals("当前版本：V1.0", text(more, R.id.code));
		click(more, R.id.update);
		AlertDialog offer = dialog("软件版本更新");
		assertEquals("有新的版本，是否下载更新？", shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 下载: the server's package, then its install
		Intent[] install = new Intent[1];
		// The install intent only comes after the download ends, so it is polled. Its data file
		// must equal the server's package byte for byte.
		waitFor(() -> (install[0] = started(more)) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/download/lanfu-1.1.apk")),
				Files.readAllBytes(Paths.get(install[0].getData().getPath())));

		// the app's own version now matches the server's (1.1), then is past it
		for (String own : new String[] { "1.1", "1.2" }) {
			// Editing versionName in Robolectric's package info reruns the check with an own
			// version equal to the server's and then newer; both must report up to date.
			shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionName = own;
			ShadowToast.reset();
			click(more, R.id.update);
			waitToast("已是最新版本");
		}
	}

	@Test
	public void clearCacheShowsTheSizeAndEmptiesTheFolders() throws Exception {
		// With no cache folders yet, the tap only reports that there is nothing to clear.
		click(more(), R.id.clear);
		assertEquals("暂无缓存", ShadowToast.getTextOfLatestToast());

		File http = new File(Environment.getExternalStorageDirectory(), "hclife/HttpCache");
		File img = new File(Environment.getExternalStorageDirectory(), "hclife/ImgCache/a");
		http.mkdirs();
		img.mkdirs();
		// 2048 plus 1024 bytes, one file in a nested folder, make the 3.0K shown, so the size
		// includes subfolders.
		Files.write(new File(http, "1").toPath(), new byte[2048]);
		Files.write(new File(img, "2.png").toPath(), new byte[1024]);
		MoreActivity more = more();
		waitFor(() -> text(more, R.id.tcatchSize).equals("3.0K"));
		click(more, R.id.clear);
		// Confirming removes the folders themselves, not only their files, as the exists checks
		// show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("缓存清除成功");
		assertEquals("0K", text(more, R.id.tcatchSize));
		assertFalse(http.exists());
		assertFalse(img.exists());
	}

	@Test
	public void feedbackNeedsALoginAndATextThatTheServerTakes() {
		MoreActivity more = more();
		click(more, R.id.feedback);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(more, LoginActivity.class);

		loginSeededUser();
		click(more, R.id.feedback);
		FeedbackActivity fb = open(FeedbackActivity.class, next(more, FeedbackActivity.class));
		click(fb, R.id.right_txt);
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		// Blank text passes the screen's own empty check and is turned down by the server, so the
		// screen stays open.
		type(fb, R.id.edit, "   ");
		click(fb, R.id.right_txt);
		waitToast("请输入反馈内容"); // the server's own check
		assertFalse(fb.isFinishing());
		type(fb, R.id.edit, "希望增加夜宵外卖");
		click(fb, R.id.right_txt);
		waitToast("提交成功");
		assertTrue(fb.isFinishing());
	}

	@Test
	public void eachArticleRowOpensItsPageServedFromTheServer() throws Exception {
		MoreActivity more = more();
		int[] rows = { R.id.recommend, R.id.statement, R.id.about, R.id.xieyi };
		String[] titles = { "软件介绍", "声明", "关于我们", "用户协议" };
		String[] lines = { "订餐、外卖与社区服务", "仅供参考", "客服电话：0571-86000000", "四、本协议的解释权归平台所有" };
		// Rows map in order to content ids 1 to 4. Each page's HTML is then fetched from the
		// loaded URL and must hold its title as an h3 and a known line.
		for (int i = 0; i < rows.length; i++) {
			click(more, rows[i]);
			JieShaoAc page = open(JieShaoAc.class, next(more, JieShaoAc.class));
			assertEquals(titles[i], text(page, R.id.name_txt));
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			assertEquals(server.base() + "/articlemobile/index/detail?content_id=" + (i + 1), url);
			try (InputStream in = new URL(url).openStream()) {
				String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(html, html.contains("<h3>" + titles[i] + "</h3>") && html.contains(lines[i]));
			}
		}
	}
}

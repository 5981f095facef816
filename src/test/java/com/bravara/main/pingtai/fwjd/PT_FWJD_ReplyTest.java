/*
 * Robolectric tests that drive the post detail screen PT_FWJD_Reply against a backend reseeded
 * before each test. The screen is reached either through the main screen's 平台 tab, the badge entry
 * and the post list (openList then openPost), or directly with an "InfoID" extra (openDirect).
 * Both paths end in shown(), which waits for the post and its time limits before any assertion.
 * The screen is read back through replies() and menu(), and backend state through post() and
 * rows(), which query "BackendServer" via TestSupport.server. openPost uses the list field, so it
 * needs openList to have run first.
 */
package com.bravara.main.pingtai.fwjd;

import static com.bravara.TestSupport.server;
import static com.bravara.TestSupport.texts;
import static com.bravara.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bravara.TestSupport;
import com.google.gson.JsonParser;
import com.bravara.main.YDHQ_Main;
import com.bravara.main.pingtai.fwjd.fwsl.PT_FWJD_FWSL;
import com.example.fragmenttabhost_njlg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import library.picturesbrowser.ImagePagerActivity;

@RunWith(RobolectricTestRunner.class)
public class PT_FWJD_ReplyTest {
	/**
	 * Set by openList; badge() and the tab clicks in the tests read it, so they only work after
	 * openList.
	 */
	private YDHQ_Main main;
	/**
	 * The list screen started from main; openPost picks the detail screen up from it, and the
	 * accepted-post test pauses and resumes it to force a reload.
	 */
	private PT_FWJD_FWSL list;

	@Before
	public void setUp() throws Exception {
		// Reseeds the backend so the counts asserted below hold in every test: two listed posts,
		// twelve replies on post 1 and four posts rows.
		TestSupport.freshServer();
	}

	/** zhangsan: 平台 → 服务受理 (badge) → the list of his not-accepted posts. */
	private ListView openList() throws Exception {
		// Logs in before the main screen is built, so the screen sees zhangsan from its first
		// load.
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "zhangsan");
		main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		main.findViewById(R.id.main_tab_pt).performClick();
		// The badge becomes visible once the counts have arrived, so the entry is tapped only
		// after its data is there.
		waitUntil(() -> badge().isShown());
		main.findViewById(R.id.tv_pingtai_jd_fwsl).performClick();
		list = TestSupport.next(main, PT_FWJD_FWSL.class);
		ListView lv = list.findViewById(R.id.fwsl_list);
		// The adapter is only set after the list data has loaded, so an adapter means rows are
		// ready.
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	private TextView badge() {
		return main.findViewById(R.id.pingtai_fwsl_count);
	}

	private PT_FWJD_Reply openPost(ListView lv, int row) throws Exception {
		// The view argument is null and the id is 0; the row's click handling only needs the
		// position.
		lv.performItemClick(null, row, 0);
		return shown(TestSupport.next(list, PT_FWJD_Reply.class));
	}

	private static PT_FWJD_Reply openDirect(String infoId) throws Exception {
		// Bypasses the list; "1" is the post shown first in zhangsan's list, written by 李四.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PT_FWJD_Reply.class).putExtra("InfoID", infoId);
		return shown(Robolectric.buildActivity(PT_FWJD_Reply.class, it).setup().get());
	}

	/** Waits for the post and the time limits, then lets the other answers (replies twice) land. */
	private static PT_FWJD_Reply shown(PT_FWJD_Reply a) throws Exception {
		// Both conditions are needed: the title shows the post has loaded, and "dellimitmin" in
		// "passwordFile" shows the delete time limit has arrived.
		waitUntil(() -> text(a, R.id.tv_fwjd_reply_title).length() > 0
				&& a.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).contains("dellimitmin"));
		// The sleep gives background requests real time to finish, because idling the looper only
		// runs tasks already posted; the idle then delivers their results.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String replies(Activity a) {
		ListView lv = a.findViewById(R.id.lv_fwjd_reply_gt);
		StringBuilder sb = new StringBuilder();
		// The adapter is rechecked on every pass; with no adapter the result is the empty string.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(text(row, R.id.gt_item_content))
					.append(row.findViewById(R.id.gt_item_official).getVisibility() == View.VISIBLE ? "(官方)" : "")
					.append(' ');
		}
		// Rows are joined with spaces and the trailing one trimmed, so the oldest reply on post 1
		// ends the string as "跟帖内容01(官方)".
		return sb.toString().trim();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps ⋯ and the popup item with that text. */
	private static void menu(Activity a, String item) {
		// Opens the ⋯ popup; when logged out no popup appears, which the last test checks.
		a.findViewById(R.id.iv_fwjd_reply_comment).performClick();
		ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.titlepopup_list);
		// Clicks every item whose text matches; a text matching no item does nothing.
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
				items.getChildAt(i).performClick();
			}
		}
	}

	private static void waitToast(String text) throws Exception {
		// Only the latest toast counts, so an earlier toast with the same text cannot satisfy a
		// later wait.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String post(String id, String field) throws Exception {
		Object p = server("BackendServer", "find", "sspPosts", "ID", id);
		// find gives null when no post has that ID, so post() returns null for a deleted post.
		return p == null ? null : (String) server("BackendServer", "str", p, field);
	}

	private static int rows(String table) throws Exception {
		// The table is serialised to a JSON array, and its size is the row count.
		return JsonParser.parseString(server("BackendServer", "table", table).toString()).getAsJsonArray().size();
	}

	@Test
	public void opensPostFromListWithPhotosRepliesAndNextPage() throws Exception {
		ListView lv = openList();
		// The badge count matches the two not-accepted posts in the list.
		assertEquals("2", badge().getText().toString());
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(texts(lv).contains("[建议]一食堂午餐偏咸\n李四  2024-03-01 09:30"));
		assertTrue(texts(lv).contains("[投诉]二食堂排队太久"));

		PT_FWJD_Reply a = openPost(lv, 0);
		String shown = texts(a.findViewById(R.id.fwjd_main));
		assertTrue(shown, shown.contains("李四\n2024-03-01 09:30\n服务项目：食堂服务\n[建议]一食堂午餐偏咸\n最近一食堂的午餐菜普遍偏咸，希望少放盐。"));
		assertTrue(shown, shown.contains("阅读 6\n回复 12\n赞 0"));
		// The first page holds ten replies, newest first, 12 down to 03.
		String page1 = "跟帖内容12 跟帖内容11 跟帖内容10 跟帖内容09 跟帖内容08 跟帖内容07 跟帖内容06 跟帖内容05 跟帖内容04 跟帖内容03";
		waitUntil(() -> replies(a).equals(page1));

		a.findViewById(R.id.ll_more).performClick();
		// 更多 appends the remaining two, and only 01 carries the official mark.
		waitUntil(() -> replies(a).equals(page1 + " 跟帖内容02 跟帖内容01(官方)"));

		assertTrue(a.findViewById(R.id.iv_fwjd_reply_img2).isShown());
		a.findViewById(R.id.iv_fwjd_reply_img2).performClick();
		Intent pics = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pics.getComponent().getClassName());
		assertEquals("http://service.example/ssp/upload/ssp/1-2.jpg", pics.getStringArrayExtra("image_urls")[1]);
		// Tapping the second picture passes index 1 together with the full URL array.
		assertEquals(1, pics.getIntExtra("image_index", -1));
	}

	@Test
	public void repliesAsOfficialAndPraisesAndCollectsOnce() throws Exception {
		PT_FWJD_Reply a = openPost(openList(), 0);
		a.findViewById(R.id.tv_reply_louzhu).performClick();
		TextView official = a.findViewById(R.id.tv_reply_isofficial);
		// The official toggle shows its left drawable only once it applies, so the new reply gets
		// the (官方) mark.
		waitUntil(() -> official.getCompoundDrawables()[0] != null);
		((EditText) a.findViewById(R.id.et_reply)).setText("已通知食堂调整口味");
		a.findViewById(R.id.tv_reply_ok).performClick();
		waitToast("恭喜亲`回帖成功");
		waitUntil(() -> replies(a).startsWith("已通知食堂调整口味(官方) 跟帖内容12 "));
		// Twelve seeded replies plus the new one.
		assertEquals(13, rows("sspReplies"));

		menu(a, "点赞");
		waitUntil(() -> a.findViewById(R.id.tv_fwjd_reply_dzadd).isShown());
		// Advances the clock one second so the +1 display finishes before the count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("赞 1", text(a, R.id.tv_fwjd_reply_dz_count));
		menu(a, "点赞");
		waitToast("亲`您已点赞，不可重复点赞哦");
		// The repeated praise is refused, so only one praise row exists.
		assertEquals(1, rows("sspPraises"));

		menu(a, "收藏");
		waitToast("收藏帖子成功");
		menu(a, "收藏");
		waitToast("不可重复收藏");
		assertEquals(1, rows("sspCollects"));
	}

	@Test
	public void acceptedPostLeavesListAndBadge() throws Exception {
		ListView lv = openList();
		// 受理 shows 3 before the acceptance and 2 after it.
		waitUntil(() -> "3".equals(text(main, R.id.shouli_num)));
		PT_FWJD_Reply a = openPost(lv, 0);
		waitUntil(() -> a.findViewById(R.id.tv_zhuandan).isShown());
		a.findViewById(R.id.tv_zhuandan).performClick();
		waitUntil(a::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Accepting sets IsCheck of post 1 to "2" and finishes the screen.
		assertEquals("2", post("1", "IsCheck"));

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
		// Pausing and resuming the list makes it reload, so the accepted post drops out.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		assertTrue(texts(lv).contains("二食堂排队太久"));

		main.findViewById(R.id.main_tab_dt).performClick();
		// Leaving the tab and coming back makes the badge and 受理 count reload.
		main.findViewById(R.id.main_tab_pt).performClick();
		waitUntil(() -> "1".equals(badge().getText().toString()) && "2".equals(text(main, R.id.shouli_num)));
	}

	@Test
	public void deletesOwnPostOnlyWithinTimeLimit() throws Exception {
		ListView lv = openList();
		// Row 0 is by 李四, so zhangsan may not delete it; row 1 is his own post.
		PT_FWJD_Reply other = openPost(lv, 0);
		menu(other, "删除");
		assertEquals("亲`你没有权限删除别人帖子哦", ShadowToast.getTextOfLatestToast());

		PT_FWJD_Reply own = openPost(lv, 1);
		menu(own, "删除");
		// The seeded Btime lies outside the 30-minute window, so the post stays in the backend.
		assertEquals("抱歉，30分钟之内可以删除", ShadowToast.getTextOfLatestToast());
		assertNotNull(post("2", "ID"));

		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		// Sets Btime to the current minute in the backend's format, which puts the post inside the
		// window.
		server("BackendServer", "set", "sspPosts", "ID", "2", "Btime", now);
		PT_FWJD_Reply fresh = openPost(lv, 1);
		menu(fresh, "删除");
		waitUntil(() -> fresh.findViewById(R.id.tv_already_del).isShown());
		// After deletion the "already deleted" view replaces the main scroll view.
		assertTrue(!fresh.findViewById(R.id.sv_main).isShown());
		assertNull(post("2", "ID"));
	}

	@Test
	public void failedLoadClosesDialogAndDeleteWaitsForPost() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "zhangsan");
		// No post has ID "99", so the load fails with the network toast and the progress dialog
		// closes.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PT_FWJD_Reply.class).putExtra("InfoID", "99");
		PT_FWJD_Reply a = Robolectric.buildActivity(PT_FWJD_Reply.class, it).setup().get();
		waitToast("网络不给力...");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		menu(a, "删除");
		// With no post loaded, 删除 removes nothing and all four posts rows remain.
		assertEquals(4, rows("sspPosts"));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a new screen must still not leave a dialog showing.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(PT_FWJD_Reply.class, it).setup();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void praiseRefusedOnOwnPost() throws Exception {
		PT_FWJD_Reply own = openPost(openList(), 1);
		menu(own, "点赞");
		waitToast("亲`不能对自己点赞哦");
		assertEquals(0, rows("sspPraises"));
	}

	@Test
	public void replyNeedsThreeToSixHundredChars() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "lisi");
		PT_FWJD_Reply a = openDirect("1");
		assertTrue(!a.findViewById(R.id.tv_zhuandan).isShown());
		a.findViewById(R.id.tv_reply_louzhu).performClick();
		EditText et = a.findViewById(R.id.et_reply);
		// Two chars is too short; new String(new char[601]) gives 601 NUL chars, each replaced
		// with 字, which is one too many.
		for (String refused : new String[] { "好的", new String(new char[601]).replace('\0', '字') }) {
			et.setText(refused);
			a.findViewById(R.id.tv_reply_ok).performClick();
			assertEquals("回帖请输入3-600个字符哦", ShadowToast.getTextOfLatestToast());
		}
		// Exactly 600 chars is the upper bound and is accepted.
		String sixHundred = new String(new char[600]).replace('\0', '字');
		et.setText(sixHundred);
		a.findViewById(R.id.tv_reply_ok).performClick();
		waitToast("恭喜亲`回帖成功");
		assertEquals(13, rows("sspReplies"));
		waitUntil(() -> replies(a).startsWith(sixHundred + " 跟帖内容12"));
	}

	@Test
	public void loggedOutCannotReplyPraiseOrAccept() throws Exception {
		// No loginAs call here, so the screen runs logged out.
		PT_FWJD_Reply a = openDirect("1");
		a.findViewById(R.id.tv_reply_louzhu).performClick();
		assertEquals("亲`登录之后才能进行回复哦", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.findViewById(R.id.ll_reply_bar).isShown());
		a.findViewById(R.id.iv_fwjd_reply_comment).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertTrue(!a.findViewById(R.id.tv_zhuandan).isShown());
	}
}

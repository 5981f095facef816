/*
 * Robolectric tests for the second-hand market and lost-and-found screens reached from the
 * platform tab. They cover checking pending items, blocking and deleting from the management
 * lists, the picture viewer, publishing with and without a picture, and form validation. They also
 * cover paging and reloading of the pending lists, and failure answers from the server. Before
 * each test the server is reset, an account with rights is logged in, and a main activity opens on
 * the platform tab and is kept in the shared field. Results on the server are checked by reading
 * rows back as strings, where a missing row reads "null".
 */
package com.bravara.main.dating;

import static com.bravara.TestSupport.next;
import static com.bravara.TestSupport.server;
import static com.bravara.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bravara.TestSupport;
import com.bravara.main.YDHQ_Main;
import com.bravara.main.dating.essc.ErShouShiChang_XX;
import com.bravara.main.dating.essc.WY_CSQG;
import com.bravara.main.dating.essc.YDHQ_ESSC;
import com.bravara.main.dating.swzl.ShiWuZhaoLing_XX;
import com.bravara.main.dating.swzl.WY_SWZL;
import com.bravara.main.dating.swzl.YDHQ_SWZL;
import com.bravara.main.pingtai.fwdt.LostActivity;
import com.bravara.main.pingtai.fwdt.MarkActivity_list;
import com.example.fragmenttabhost_njlg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import library.picturesbrowser.ImagePagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 二手市场与失物招领：审核、管理、图片查看、发布 */
@RunWith(RobolectricTestRunner.class)
public class MarketLostTest {

	/**
	 * Set afresh by setUp for each test; it is already logged in and showing the platform tab.
	 */
	private YDHQ_Main main;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "zhangsan");
		main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		main.findViewById(R.id.main_tab_pt).performClick();
	}

	/**
	 * Taps a platform tile and hands the started screen to next, typed as the expected class.
	 */
	private <T extends Activity> T tile(int id, Class<T> screen) {
		main.findViewById(id).performClick();
		return next(main, screen);
	}

	/** 重新进入平台标签后的角标（不显示为 ""）；待审核的二手市场总不为 0，以其出现为应答已到 */
	private String badge(int id) throws Exception {
		// Leaving and re-entering the platform tab makes it request the counts again.
		main.findViewById(R.id.main_tab_more).performClick();
		main.findViewById(R.id.main_tab_pt).performClick();
		waitUntil(() -> main.findViewById(R.id.num_shouli_mark).getVisibility() == View.VISIBLE);
		// The market badge shows only that its own answer has landed. The pause and the trivially
		// met wait give the other count answers a chance to land before id is read.
		Thread.sleep(300);
		waitUntil(() -> true);
		TextView v = (TextView) main.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	private static List<String> titles(ListView lv) {
		List<String> t = new ArrayList<String>();
		if (lv.getAdapter() != null) {
			// Adapter positions include header and footer views, so only data rows are read. With
			// one header, five rows and one footer, the count is 7 and i runs from 1 to 5. Each
			// item is a map whose title entry is taken.
			for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
				t.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get("title").toString());
			}
		}
		return t;
	}

	private static List<String> waitTitles(ListView lv, int n) throws Exception {
		// Polls until exactly n titles are listed, then reads them again.
		waitUntil(() -> titles(lv).size() == n);
		return titles(lv);
	}

	private static String row(String table, String id) throws Exception {
		// String.valueOf turns a missing row into "null", which the tests compare against for
		// deleted or never-saved rows.
		return String.valueOf(server("BackendServer", "find", table, "ID", id));
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 点开选择框并选第 which 项 */
	private static void choose(Activity a, int id, int which) {
		tap(a, id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private static String detailText(Activity a, int id) throws Exception {
		// Detail fields fill in only after the detail answer arrives, so the test waits for
		// non-empty text.
		TextView v = (TextView) a.findViewById(id);
		waitUntil(() -> v.getText().length() > 0);
		return v.getText().toString();
	}

	@Test
	public void checksMarketItemFromPendingList() throws Exception {
		// Six market items await checking, but the first page lists only five.
		assertEquals("6", badge(R.id.num_shouli_mark));
		MarkActivity_list list = tile(R.id.ershoushichang_shenhe, MarkActivity_list.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_essc);
		assertEquals("九成新台灯", waitTitles(lv, 5).get(0));
		// Position 1 is the first data row, because the header sits at 0; it matches the first
		// title read above.
		lv.performItemClick(null, 1, 1);
		ErShouShiChang_XX detail = next(list, ErShouShiChang_XX.class);
		assertEquals("九成新台灯", detailText(detail, R.id.essc_xx_bt));
		assertEquals("【出售】", detailText(detail, R.id.essc_xx_lx));
		assertEquals("30元", detailText(detail, R.id.essc_xx_price));
		// Opened from the pending list, the detail offers checking but not blocking.
		assertEquals(View.GONE, detail.findViewById(R.id.pingbi).getVisibility());
		tap(detail, R.id.shenhe);
		waitUntil(detail::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Checking stores IsCheck 1 and lowers the badge from 6 to 5.
		assertTrue(row("market", "6").contains("\"IsCheck\":\"1\""));
		assertEquals("5", badge(R.id.num_shouli_mark));
	}

	@Test
	public void checksLostItemFromPendingList() throws Exception {
		assertEquals("1", badge(R.id.num_shouli_lost));
		LostActivity list = tile(R.id.shiwuzhaoling, LostActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_swzl);
		assertEquals(Collections.singletonList("丢失校园卡"), waitTitles(lv, 1));
		lv.performItemClick(null, 1, 1);
		ShiWuZhaoLing_XX detail = next(list, ShiWuZhaoLing_XX.class);
		assertEquals("【报失】", detailText(detail, R.id.swzl_xx_lx));
		assertEquals("报失详情", detailText(detail, R.id.tv_swzl_title));
		tap(detail, R.id.shenhe);
		waitUntil(detail::isFinishing);
		assertTrue(row("lost", "1").contains("\"IsCheck\":\"1\""));
		// With none left pending, the lost badge is hidden, which badge reports as an empty
		// string.
		assertEquals("", badge(R.id.num_shouli_lost));
	}

	@Test
	public void managementBlocksMarketItemAndDeletesLostItem() throws Exception {
		YDHQ_ESSC market = tile(R.id.ershoushichang_guanli, YDHQ_ESSC.class);
		assertEquals("市场管理", ((TextView) market.findViewById(R.id.title_text)).getText().toString());
		ListView lv = (ListView) market.findViewById(R.id.essc_listview);
		assertEquals("求购高数教材", waitTitles(lv, 2).get(0));
		lv.performItemClick(null, 1, 1);
		ErShouShiChang_XX detail = next(market, ErShouShiChang_XX.class);
		assertEquals("【求购】", detailText(detail, R.id.essc_xx_lx));
		assertEquals("浏览量：4", detailText(detail, R.id.essc_xx_clicks));
		// Opened from management, the detail offers blocking but not checking.
		assertEquals(View.GONE, detail.findViewById(R.id.shenhe).getVisibility());
		// The call and message buttons start dial and SMS intents for the item's phone number.
		tap(detail, R.id.essc_xx_call);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13800000001"), dial.getData());
		tap(detail, R.id.essc_xx_msg);
		assertEquals(Uri.parse("smsto:13800000001"), shadowOf(detail).getNextStartedActivity().getData());
		tap(detail, R.id.pingbi);
		waitUntil(detail::isFinishing);
		// Blocking stores IsCheck 2, and after a refresh the blocked item is no longer listed,
		// which leaves one row.
		assertTrue(row("market", "8").contains("\"IsCheck\":\"2\""));
		market.onRefresh();
		assertEquals(Collections.singletonList("蓝牙耳机"), waitTitles(lv, 1));

		YDHQ_SWZL lost = tile(R.id.shiwuguanli, YDHQ_SWZL.class);
		ListView llv = (ListView) lost.findViewById(R.id.essc_listview);
		assertEquals(Collections.singletonList("捡到一串钥匙"), waitTitles(llv, 1));
		llv.performItemClick(null, 1, 1);
		ShiWuZhaoLing_XX ldetail = next(lost, ShiWuZhaoLing_XX.class);
		assertEquals("招领详情", detailText(ldetail, R.id.tv_swzl_title));
		// Deleting removes the lost row from the server altogether.
		tap(ldetail, R.id.shanchu);
		waitUntil(ldetail::isFinishing);
		assertEquals("null", row("lost", "2"));
	}

	@Test
	public void opensPictureViewerFromDetail() throws Exception {
		YDHQ_ESSC market = tile(R.id.ershoushichang_guanli, YDHQ_ESSC.class);
		ListView lv = (ListView) market.findViewById(R.id.essc_listview);
		// The second market row has two pictures, and tapping the second one opens the viewer on
		// 2/2.
		assertEquals("蓝牙耳机", waitTitles(lv, 2).get(1));
		lv.performItemClick(null, 2, 2);
		ErShouShiChang_XX detail = next(market, ErShouShiChang_XX.class);
		ListView pics = (ListView) detail.findViewById(R.id.lv_essc_pics);
		waitUntil(() -> pics.getAdapter() != null);
		assertEquals(2, pics.getAdapter().getCount());
		pics.performItemClick(null, 1, 1);
		// The viewer does not start at once, so the test waits for its intent before taking it.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		ImagePagerActivity viewer = next(detail, ImagePagerActivity.class);
		assertTrue(TestSupport.texts(viewer.getWindow().getDecorView()).contains("2/2"));
	}

	/**
	 * Writes a 4x4 PNG into the public pictures folder and returns its absolute path for the
	 * picker result.
	 */
	private static String pngInPictures(String name) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	/**
	 * Taps the picture button, then answers the intent it started with RESULT_OK and a one-path
	 * string list under "result".
	 */
	private static void pick(Activity a, int button, String path) {
		tap(a, button);
		Intent picker = shadowOf(a).getNextStartedActivity();
		ArrayList<String> result = new ArrayList<String>(Collections.singletonList(path));
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", result));
	}

	/** 打开失物招领发布页，选好类型与种类 */
	private WY_SWZL lostForm() throws Exception {
		YDHQ_SWZL lost = tile(R.id.shiwuguanli, YDHQ_SWZL.class);
		tap(lost, R.id.essc_publish);
		WY_SWZL form = next(lost, WY_SWZL.class);
		// Categories load from the server into strs_lb; waiting for that field lets choose pick a
		// category item.
		waitUntil(() -> ReflectionHelpers.getField(form, "strs_lb") != null);
		// Item 1 of the type choice is saved as MarketType 1, which
		// publishesLostItemWithoutPicture checks.
		choose(form, R.id.woyao_swzl_type, 1);
		choose(form, R.id.woyao_swzl_wptype, 0);
		return form;
	}

	/** 打开发布页，选好类型与种类，填好其余各项 */
	private WY_CSQG marketForm() throws Exception {
		YDHQ_ESSC market = tile(R.id.ershoushichang_guanli, YDHQ_ESSC.class);
		tap(market, R.id.essc_publish);
		WY_CSQG form = next(market, WY_CSQG.class);
		waitUntil(() -> ReflectionHelpers.getField(form, "strs_lb") != null);
		// Type item 0 gives MarketType 0 and category item 2 is 生活用品, both checked after
		// publishing.
		choose(form, R.id.woyao_csqg_type, 0);
		choose(form, R.id.woyao_csqg_lb, 2);
		type(form, R.id.woyao_csqg_project, "八成新电风扇");
		type(form, R.id.woyao_csqg_price, "45");
		type(form, R.id.woyao_csqg_adress, "北区2舍");
		type(form, R.id.woyao_csqg_linkman, "张三");
		type(form, R.id.woyao_csqg_description, "夏天用过一季");
		return form;
	}

	@Test
	public void publishesMarketItemWithPicture() throws Exception {
		WY_CSQG form = marketForm();
		String png = pngInPictures("fan.png");
		// One picked picture shows one thumbnail, and tapping it opens the viewer before the form
		// is submitted.
		pick(form, R.id.woyao_csqg_pic, png);
		GridView picked = (GridView) form.findViewById(R.id.gv_uploaded);
		assertEquals(1, picked.getCount());
		picked.performItemClick(null, 0, 0);
		next(form, library.picturesbrowser.ImagePagerActivity.class);
		tap(form, R.id.woyao_csqg_submit);
		waitUntil(form::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The new item takes ID 9, the next after the existing 8, and is stored as pending with
		// IsCheck 0.
		String saved = row("market", "9");
		assertTrue(saved, saved.contains("\"IsCheck\":\"0\"") && saved.contains("\"IP\":\"生活用品\"")
				&& saved.contains("\"MarketType\":\"0\"") && saved.contains("\"MID\":\"1001\""));
		String picture = String.valueOf(server("BackendServer", "find", "pictures", "owner", "market/9"));
		// The picture stored for market/9 holds the PNG file's bytes in Base64.
		assertTrue(picture.contains(Base64.getEncoder().encodeToString(Files.readAllBytes(new File(png).toPath()))));

		// The new pending item raises the badge from 6 to 7 and heads the first page.
		assertEquals("7", badge(R.id.num_shouli_mark));
		MarkActivity_list list = tile(R.id.ershoushichang_shenhe, MarkActivity_list.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_essc);
		assertEquals("八成新电风扇", waitTitles(lv, 5).get(0));
		lv.performItemClick(null, 1, 1);
		ErShouShiChang_XX detail = next(list, ErShouShiChang_XX.class);
		ListView pics = (ListView) detail.findViewById(R.id.lv_essc_pics);
		waitUntil(() -> pics.getAdapter() != null);
		assertEquals(1, pics.getAdapter().getCount());
	}

	@Test
	public void publishesLostItemWithoutPicture() throws Exception {
		WY_SWZL form = lostForm();
		type(form, R.id.woyao_swzl_project, "捡到学生证");
		type(form, R.id.woyao_swzl_linkman, "张三");
		type(form, R.id.woyao_swzl_description, "图书馆二楼捡到");
		tap(form, R.id.woyao_swzl_submit);
		waitUntil(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// With no picture picked, the lost row is saved as ID 3 and no picture is stored for it.
		assertTrue(row("lost", "3").contains("\"MarketType\":\"1\""));
		assertNull(server("BackendServer", "find", "pictures", "owner", "lost/3"));

		// The pending lost badge goes from 1 to 2, with the new item listed first.
		assertEquals("2", badge(R.id.num_shouli_lost));
		LostActivity list = tile(R.id.shiwuzhaoling, LostActivity.class);
		assertEquals("捡到学生证", waitTitles((ListView) list.findViewById(R.id.listview_swzl), 2).get(0));
	}

	private static void refuses(WY_CSQG form, String toast) {
		// Clearing the last toast first keeps an earlier message from passing for this tap's
		// answer.
		ShadowToast.reset();
		tap(form, R.id.woyao_csqg_submit);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void marketFormRefusesEachMissingOrWrongField() throws Exception {
		YDHQ_ESSC market = tile(R.id.ershoushichang_guanli, YDHQ_ESSC.class);
		tap(market, R.id.essc_publish);
		WY_CSQG form = next(market, WY_CSQG.class);
		waitUntil(() -> ReflectionHelpers.getField(form, "strs_lb") != null);
		// Each tap is refused with the message for the first field still missing or wrong, and
		// that field is then filled. The messages therefore follow the form's order of checks.
		refuses(form, "请选择信息类型");
		choose(form, R.id.woyao_csqg_type, 1);
		refuses(form, "请选择物品种类");
		choose(form, R.id.woyao_csqg_lb, 0);
		refuses(form, "请填写商品名称");
		type(form, R.id.woyao_csqg_project, "求购台灯");
		refuses(form, "请填写单价");
		type(form, R.id.woyao_csqg_price, "20");
		refuses(form, "请填写地址");
		type(form, R.id.woyao_csqg_adress, "东区");
		refuses(form, "请填写联系人");
		type(form, R.id.woyao_csqg_linkman, "张三");
		// A twelve-digit phone number is refused, while eleven digits pass.
		type(form, R.id.woyao_csqg_tel, "138000000012");
		refuses(form, "请输入正确的手机号");
		type(form, R.id.woyao_csqg_tel, "13800000001");
		// A description of five characters and one of a hundred characters both get the
		// description message.
		type(form, R.id.woyao_csqg_description, "五个字描述");
		refuses(form, "请填写物品描述（6至100个字）");
		type(form, R.id.woyao_csqg_description, new String(new char[100]).replace('\0', '好'));
		refuses(form, "请填写物品描述（6至100个字）");
		// After all the refusals the form is still open and no ninth market row exists.
		assertFalse(form.isFinishing());
		assertEquals("null", row("market", "9"));
	}

	@Test
	public void pendingListLoadsMorePagesAndRefreshes() throws Exception {
		MarkActivity_list list = tile(R.id.ershoushichang_shenhe, MarkActivity_list.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_essc);
		// The first page holds five of the six pending items. One load more adds the sixth, a
		// second adds nothing, and a refresh brings back only the first page.
		assertEquals("求购显示器", waitTitles(lv, 5).get(1));
		list.onLoadMore();
		assertEquals("旧课本一套", waitTitles(lv, 6).get(5));
		list.onLoadMore();
		// The pause gives the second, empty page time to land before the titles are counted again.
		Thread.sleep(300);
		assertEquals(6, waitTitles(lv, 6).size());
		list.onRefresh();
		assertEquals(5, waitTitles(lv, 5).size());
	}

	// ---- 待审核列表（LostActivity、MarkActivity_list）：返回时重载、重叠刷新、失败、先于首页的加载更多、无价格的行 ----

	/** Lets the list answers in flight land. */
	private static void settle() throws Exception {
		Thread.sleep(500);
		waitUntil(() -> true);
	}

	/**
	 * Runs the same pause and resume a list receives when its detail screen closes.
	 */
	private static void comeBack(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	@Test
	public void pendingListsReloadFromFirstPageOnReturnAndOnceWhenRefreshedTwice() throws Exception {
		MarkActivity_list list = tile(R.id.ershoushichang_shenhe, MarkActivity_list.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_essc);
		waitTitles(lv, 5);
		list.onLoadMore();
		waitTitles(lv, 6);
		// Position 6 is the sixth data row, the one that only the second page brings.
		lv.performItemClick(null, 6, 6);
		next(list, ErShouShiChang_XX.class);
		comeBack(list);
		// Back on the list, it is reloaded from the first page: five rows, not six.
		assertEquals("九成新台灯", waitTitles(lv, 5).get(0));
		list.onRefresh();
		// Two overlapping refreshes still leave one page of five rows, not ten.
		list.onRefresh();
		settle();
		assertEquals(5, titles(lv).size());

		LostActivity lost = tile(R.id.shiwuzhaoling, LostActivity.class);
		ListView llv = (ListView) lost.findViewById(R.id.listview_swzl);
		waitTitles(llv, 1);
		// The lost list fits on one page, so load more finds nothing further. Neither the return
		// nor a double refresh duplicates its single item.
		lost.onLoadMore();
		settle();
		comeBack(lost);
		settle();
		assertEquals(Collections.singletonList("丢失校园卡"), titles(llv));
		lost.onRefresh();
		lost.onRefresh();
		settle();
		assertEquals(Collections.singletonList("丢失校园卡"), titles(llv));
	}

	@Test
	public void pendingListsStopLoadingAndSayWhenTheServerFails() throws Exception {
		// The next request to that endpoint gets a null answer, after which the list must toast
		// and close its loading dialog.
		server("BackendServer", "answerNext", "GetMarketcheckList", null);
		tile(R.id.ershoushichang_shenhe, MarkActivity_list.class);
		waitUntil(() -> "网络不给力...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowToast.reset();
		server("BackendServer", "answerNext", "GetLostgetcheckList", null);
		tile(R.id.shiwuzhaoling, LostActivity.class);
		waitUntil(() -> "网络不给力...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loadMoreBeforeFirstPageAndRowWithoutPrice() throws Exception {
		// The lost list is only created, not resumed, and is asked for more before any first page;
		// the first page still shows.
		LostActivity lost = Robolectric.buildActivity(LostActivity.class).create().get();
		lost.onLoadMore();
		assertEquals(Collections.singletonList("丢失校园卡"), waitTitles((ListView) lost.findViewById(R.id.listview_swzl), 1));

		// Emptying the price of market item 5 makes it a row with no price.
		server("BackendServer", "set", "market", "ID", "5", "Price", "");
		MarkActivity_list list = tile(R.id.ershoushichang_shenhe, MarkActivity_list.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_essc);
		assertEquals("求购显示器", waitTitles(lv, 5).get(1));
		// Position 2, the row without a price, is drawn into the view made for position 1. The
		// price and unit text left in that view must therefore be cleared.
		View row = lv.getAdapter().getView(2, lv.getAdapter().getView(1, null, lv), lv);
		assertEquals("", ((TextView) row.findViewById(R.id.essc_item_price)).getText().toString()
				+ ((TextView) row.findViewById(R.id.essc_item_price_danwei)).getText());
	}

	// ---- 待审核列表的用例到此 ----

	@Test
	public void failedUploadAsksWhetherToPublishWithoutPictures() throws Exception {
		WY_CSQG form = marketForm();
		String png = pngInPictures("gone.png");
		pick(form, R.id.woyao_csqg_pic, png);
		// Deleting the picked file before submitting makes the picture upload fail.
		new File(png).delete();
		tap(form, R.id.woyao_csqg_submit);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "图片上传失败，是否继续发布信息".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View submit = form.findViewById(R.id.woyao_csqg_submit);
		// Cancelling closes the dialog, makes submit clickable again and saves nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(submit::isClickable);
		assertFalse(dialog.isShowing());
		assertEquals("null", row("market", "9"));

		tap(form, R.id.woyao_csqg_submit);
		// A second submit shows the same dialog instance again, and confirming publishes the item
		// without any picture.
		waitUntil(dialog::isShowing);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(form::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(row("market", "9").contains("八成新电风扇"));
		assertNull(server("BackendServer", "find", "pictures", "owner", "market/9"));
	}

	/** 上传应答为空、非 JSON 或 errcode 非 0：进度框关闭并提示提交失败 */
	@Test
	public void lostFormEndsAFailedUploadAndOpensAChosenPicture() throws Exception {
		WY_SWZL form = lostForm();
		type(form, R.id.woyao_swzl_linkman, "张三");
		type(form, R.id.woyao_swzl_description, "图书馆二楼捡到");
		// A picture is picked and opened in the viewer, so every submit below goes through the
		// upload.
		pick(form, R.id.woyao_swzl_pic, pngInPictures("card.png"));
		((GridView) form.findViewById(R.id.gv_uploaded)).performItemClick(null, 0, 0);
		next(form, ImagePagerActivity.class);
		for (String reply : new String[] { "", "<html>error</html>", "{\"errcode\":\"1\"}" }) {
			server("BackendServer", "answerNext", "UploadPic", reply);
			ShadowToast.reset();
			tap(form, R.id.woyao_swzl_submit);
			waitUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// After the three failures the form is still open and no lost row 3 exists.
		assertFalse(form.isFinishing());
		assertEquals("null", row("lost", "3"));
	}

	/**
	 * Resets toasts, then taps the first data row of a management list; both management screens
	 * use the essc_listview id. The detail screen must then toast 访问失败 and close its loading
	 * dialog.
	 */
	private static <T extends Activity> T detailFails(Activity from, Class<T> detail) throws Exception {
		ShadowToast.reset();
		((ListView) from.findViewById(R.id.essc_listview)).performItemClick(null, 1, 1);
		T shown = next(from, detail);
		waitUntil(() -> "访问失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return shown;
	}

	/** 详情应答缺字段、errcode 非 0 或请求失败：进度框关闭并提示，不崩溃 */
	@Test
	public void detailEndsItsLoadingOnABadOrFailedAnswer() throws Exception {
		YDHQ_ESSC market = tile(R.id.ershoushichang_guanli, YDHQ_ESSC.class);
		waitTitles((ListView) market.findViewById(R.id.essc_listview), 2);
		server("BackendServer", "answerNext", "GetMarketInfo", "{\"errcode\":\"0\"}");
		detailFails(market, ErShouShiChang_XX.class);
		YDHQ_SWZL lost = tile(R.id.shiwuguanli, YDHQ_SWZL.class);
		waitTitles((ListView) lost.findViewById(R.id.essc_listview), 1);
		server("BackendServer", "answerNext", "GetLostgetInfo", "{\"errcode\":\"1\"}");
		detailFails(lost, ShiWuZhaoLing_XX.class);
		// The detail opened in this third case, a null answer, is kept for the block request
		// below.
		server("BackendServer", "answerNext", "GetLostgetInfo", null);
		ShiWuZhaoLing_XX detail = detailFails(lost, ShiWuZhaoLing_XX.class);
		// 屏蔽请求失败：加载框关闭
		server("BackendServer", "answerNext", "lostgetcheck", null);
		tap(detail, R.id.pingbi);
		waitUntil(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 类别未到时点开种类选择框，类别到后再点能选到 */
	@Test
	public void categoryTappedBeforeTheCategoriesArriveListsThemOnceLoaded() throws Exception {
		YDHQ_ESSC market = tile(R.id.ershoushichang_guanli, YDHQ_ESSC.class);
		YDHQ_SWZL lost = tile(R.id.shiwuguanli, YDHQ_SWZL.class);
		WY_CSQG mform;
		WY_SWZL lform;
		// 服务器在此锁下作答，持锁期间类别不会到
		synchronized (Class.forName("server.BackendServer", true, ClassLoader.getSystemClassLoader())) {
			tap(market, R.id.essc_publish);
			mform = next(market, WY_CSQG.class);
			tap(mform, R.id.woyao_csqg_lb);
			Thread.sleep(300); // xUtils drops an @Event click within 300 ms of the last
			tap(lost, R.id.essc_publish);
			lform = next(lost, WY_SWZL.class);
			tap(lform, R.id.woyao_swzl_wptype);
		}
		// Once the lock is released, both forms receive their categories.
		waitUntil(() -> ReflectionHelpers.getField(mform, "strs_lb") != null && ReflectionHelpers.getField(lform, "strs_lb") != null);
		choose(mform, R.id.woyao_csqg_lb, 2);
		assertEquals("生活用品", ((EditText) mform.findViewById(R.id.woyao_csqg_lb)).getText().toString());
		choose(lform, R.id.woyao_swzl_wptype, 1);
		assertEquals("钥匙", ((EditText) lform.findViewById(R.id.woyao_swzl_wptype)).getText().toString());
	}

	/** 上传应答 errcode 非 0 或非 JSON：同上传失败，询问是否不带图片发布；取消后可再提交 */
	@Test
	public void marketFormAsksOnARefusedOrNonJsonUpload() throws Exception {
		WY_CSQG form = marketForm();
		View submit = form.findViewById(R.id.woyao_csqg_submit);
		// Each refused or unreadable upload brings up the ask-to-publish dialog. Cancelling it
		// must leave submit clickable and no dialog showing before the next round.
		for (String reply : new String[] { "{\"errcode\":\"1\"}", "<html>error</html>" }) {
			server("BackendServer", "answerNext", "UploadPic", reply);
			tap(form, R.id.woyao_csqg_submit);
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& "图片上传失败，是否继续发布信息".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitUntil(submit::isClickable);
			assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
		}
		assertEquals("null", row("market", "9"));
	}
}

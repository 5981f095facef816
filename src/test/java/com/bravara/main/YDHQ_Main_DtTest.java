/*
 * Robolectric tests for the hall restaurant list, run against a test server that is reset before
 * each test. Helpers wait for the rows to be drawn and read each row's open/closed label. Other
 * helpers rewrite a restaurant's three meal windows relative to the current clock minute. The
 * tests cover row text, the extras passed to the ordering screen, the ends of a meal window, the
 * flag a tapped row carries after scrolling, and an unreadable list answer.
 */
package com.bravara.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.TestSupport;
import com.bravara.main.dating.dc.LD_DianCai;
import com.example.fragmenttabhost_njlg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** 大厅 restaurant list, open/closed from the meal windows, tap to order. */
@RunWith(RobolectricTestRunner.class)
public class YDHQ_Main_DtTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
	}

	/**
	 * Blocks until two rows are drawn, one per restaurant on the fresh server; callers then read
	 * rows 0 and 1.
	 */
	private static ListView loadedList(YDHQ_Main main) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.canting_listview);
		TestSupport.waitUntil(() -> list.getChildCount() == 2);
		return list;
	}

	private static String state(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_isRest)).getText().toString();
	}

	@Test
	public void hallListsRestaurantsAndOpensTheMenuOrLogin() throws Exception {
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		ListView list = loadedList(main);
		String shown = TestSupport.texts(list);
		assertTrue(shown, shown.contains("第一食堂") && shown.contains("地址：东区")
				&& shown.contains("0:00-23:59|10:30-13:30|16:30-23:59") && shown.contains("清真餐厅"));
		assertEquals("接受预定", state(list, 0));
		// Without a login, the tap leads to the login screen instead of the menu.
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestSupport.next(main, YDHQ_Login.class);

		TestSupport.loginAs(main, "zhangsan");
		main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		list = loadedList(main);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(LD_DianCai.class.getName(), it.getComponent().getClassName());
		// Each pair is an extra name and its expected value; the name doubles as the failure
		// message.
		String[][] extras = { { "_ctid", "1" }, { "type", "1" }, { "xiuxima", "buxiuxi" }, { "dianhua", "02584310001" },
				{ "peisongfei", "2" }, { "qisongjia", "10" }, { "miansongjia", "50" }, { "_ctname", "第一食堂" } };
		for (String[] kv : extras) {
			assertEquals(kv[0], kv[1], it.getStringExtra(kv[0]));
		}
	}

	/** "HH:mm" minutes from now. */
	private static String hm(int minutes) {
		// Calendar.add carries across hours and days, so at 23:59 hm(1) gives "00:00".
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	/** Sets all three meal windows of a restaurant to start-end. */
	private static void windows(String id, String start, String end) throws Exception {
		for (String meal : new String[] { "A", "B", "C" }) {
			TestSupport.server("BackendServer", "set", "restaurants", "_id", id, "<CT_" + meal + "CSD>k__BackingField", start);
			TestSupport.server("BackendServer", "set", "restaurants", "_id", id, "<CT_" + meal + "CED>k__BackingField", end);
		}
	}

	/** Waits past the end of a minute, so the list is drawn in the minute the windows were set for. */
	private static void freshMinute() throws Exception {
		// At second 55 this sleeps 6 s and wakes at second 1 of the next minute, so at least about
		// nine seconds remain for setting windows and loading the list.
		int s = Calendar.getInstance().get(Calendar.SECOND);
		if (s > 50) {
			Thread.sleep((61 - s) * 1000L);
		}
	}

	@Test
	public void windowsIncludeBothEndsAndNothingOutside() throws Exception {
		freshMinute();
		// Restaurant 1 opens this very minute and restaurant 2 opens next minute, so a window's
		// start counts as open and a window not yet begun counts as closed.
		windows("1", hm(0), "23:59");
		windows("2", hm(1), hm(1));
		ListView list = loadedList(Robolectric.buildActivity(YDHQ_Main.class).setup().get());
		assertEquals("接受预定", state(list, 0));
		assertEquals("休息中", state(list, 1));

		freshMinute();
		// Now restaurant 1 ends this minute and restaurant 2 ended a minute ago, so the end minute
		// still counts as open.
		windows("1", "00:00", hm(0));
		windows("2", hm(-1), hm(-1));
		list = loadedList(Robolectric.buildActivity(YDHQ_Main.class).setup().get());
		assertEquals("接受预定", state(list, 0));
		assertEquals("休息中", state(list, 1));
	}

	/** 窄屏只见一行：翻到第二家、翻回、再翻到第三家，点哪家带的都是哪家的营业标记 */
	@Test
	@Config(qualifiers = "h220dp")
	public void tapCarriesTheTappedRowsFlagAfterScrolling() throws Exception {
		windows("2", "23:59", "00:00"); // 终点早于起点：总在休息
		Object closed = TestSupport.server("BackendServer", "find", "restaurants", "_id", "2");
		Object rows = TestSupport.server("BackendServer", "table", "restaurants");
		// Appends a deep copy of the closed restaurant, so the table holds three rows: open,
		// closed, closed. The add method is looked up with the row class's superclass as its
		// parameter type.
		rows.getClass().getMethod("add", closed.getClass().getSuperclass()).invoke(rows, closed.getClass().getMethod("deepCopy").invoke(closed));
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "zhangsan");
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.canting_listview);
		TestSupport.waitUntil(() -> list.getChildCount() == 1);
		// With one row visible on the short screen, scrolling to positions 1, 0 and 2 makes the
		// list reuse row views for different restaurants.
		for (int p : new int[] { 1, 0, 2 }) {
			list.setSelection(p);
			TestSupport.waitUntil(() -> list.getFirstVisiblePosition() == p);
		}
		String[] flags = { "buxiuxi", "xiuxi", "xiuxi" };
		for (int i = 0; i < flags.length; i++) {
			// No view is passed, so the tapped position alone decides which restaurant's flag goes
			// into the order screen's extras.
			list.performItemClick(null, i, i);
			assertEquals("row " + i, flags[i], shadowOf(main).getNextStartedActivity().getStringExtra("xiuxima"));
		}
	}

	@Test
	public void unreadableListAnswerClosesTheLoadingDialog() throws Exception {
		// The server answers the next list request with plain text that is not a readable list.
		TestSupport.server("BackendServer", "answerNext", "/cyfw/cyfwWcf/GetCtxxList", "服务暂停");
		Robolectric.buildActivity(YDHQ_Main.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> !loading.isShowing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}
}

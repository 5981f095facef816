/*
 * Robolectric tests of the message list WoDe_Msgs, reached from YDHQ_Main through the avatar and
 * the personal page, against a backend reseeded before each test. rows() renders each data row
 * through the adapter and marks unread ones with "*", so one string shows both order and read
 * state. The tests cover paging through the footer, reading a message (which clears its mark on
 * screen and sets its state in the backend), a failed page load that leaves the list unchanged,
 * and per-user filtering with a redirect to login once the preferences are cleared.
 */
package com.bravara.main.wode.msg;

import static com.bravara.TestSupport.server;
import static com.bravara.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravara.TestSupport;
import com.bravara.main.YDHQ_Login;
import com.bravara.main.YDHQ_Main;
import com.bravara.main.YDHQ_Personel;
import com.example.fragmenttabhost_njlg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import library.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class WoDe_MsgsTest {
	/**
	 * The first page holds ten messages, newest first, and only 12 and 03 are unread.
	 */
	private static final String PAGE1 = "消息标题12* 消息标题11 消息标题10 消息标题09 消息标题08 消息标题07 消息标题06 消息标题05 消息标题04 消息标题03*";

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
	}

	/** From the app's start: 大厅 → avatar → personal page → 我的消息. */
	private static WoDe_Msgs open() {
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		main.findViewById(R.id.dt_tx).performClick();
		YDHQ_Personel me = TestSupport.next(main, YDHQ_Personel.class);
		me.findViewById(R.id.personel_msgs).performClick();
		// The screens are opened by taps, so the caller must log in before calling this.
		return TestSupport.next(me, WoDe_Msgs.class);
	}

	/** The rows shown: title, and "*" for the unread mark. */
	private static String rows(XListView lv) {
		StringBuilder sb = new StringBuilder();
		// Position 0 is the header and the last position is the footer, so only positions 1
		// through getCount() - 2 are messages.
		for (int i = 1; i < lv.getCount() - 1; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(((TextView) row.findViewById(R.id.msg_item_title)).getText())
					.append(row.findViewById(R.id.msg_item_iv).getVisibility() == View.VISIBLE ? "*" : "").append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void listsLoadsMoreAndReadsOne() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "zhangsan");
		WoDe_Msgs msgs = open();
		XListView lv = msgs.findViewById(R.id.wode_msgs_listview);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(PAGE1, rows(lv));

		((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0).performClick();
		waitUntil(() -> rows(lv).endsWith("消息标题03* 消息标题02 消息标题01"));

		View first = lv.getAdapter().getView(1, null, lv);
		lv.performItemClick(first, 1, 0);
		// The unread mark is hidden at the moment of the click, before the detail screen has
		// loaded.
		assertEquals(View.GONE, first.findViewById(R.id.msg_item_iv).getVisibility());
		WoDe_Msg_XX xx = TestSupport.next(msgs, WoDe_Msg_XX.class);
		waitUntil(() -> "消息正文12".equals(((TextView) xx.findViewById(R.id.wode_msg_xx_msg)).getText().toString()));
		// Opening the message sets its backend state to "1".
		assertEquals("1", server("BackendServer", "str", server("BackendServer", "find", "messages", "ID", "12"), "state"));

		msgs.onRefresh();
		// A refresh reloads the first page, and 12 now comes back as read.
		waitUntil(() -> rows(lv).equals(PAGE1.replace("12*", "12")));
	}

	@Test
	public void failedLoadMoreStopsAndSays() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "zhangsan");
		WoDe_Msgs msgs = open();
		XListView lv = msgs.findViewById(R.id.wode_msgs_listview);
		waitUntil(() -> lv.getAdapter() != null);
		// Queues a null answer for the next GetMyMsgList call, which the screen takes as a failed
		// load, as the toast below shows.
		server("BackendServer", "answerNext", "GetMyMsgList", null);
		TextView more = (TextView) ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0);
		more.performClick();
		// The footer says 正在加载... while loading, then reverts to 加载更多 after the failure, and the
		// rows stay as they were.
		assertEquals("正在加载...", more.getText().toString());
		waitUntil(() -> "网络不给力...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("加载更多", more.getText().toString());
		assertEquals(PAGE1, rows(lv));
	}

	@Test
	public void othersMessagesHiddenAndLoginRequired() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "lisi");
		WoDe_Msgs msgs = open();
		XListView lv = msgs.findViewById(R.id.wode_msgs_listview);
		waitUntil(() -> lv.getAdapter() != null);
		// lisi sees only his own single unread message.
		assertEquals("李四的消息*", rows(lv));

		// Clearing "passwordFile" logs the user out, so a new list screen finishes at once and
		// starts YDHQ_Login.
		RuntimeEnvironment.getApplication().getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().clear().commit();
		WoDe_Msgs out = Robolectric.buildActivity(WoDe_Msgs.class).setup().get();
		assertTrue(out.isFinishing());
		assertEquals(YDHQ_Login.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
	}
}

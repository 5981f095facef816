/*
 * Drives the log-in screen, the avatar buttons and the personal page under Robolectric against a
 * backend reset before every test, and checks what lands in the passwordFile preferences. Clicks
 * that start a screen are checked by reading the next started intent. Network answers arrive on
 * the main looper, so the tests run it with TestSupport.waitUntil until the screen finishes or the
 * expected toast shows.
 */
package com.bravara.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.bravara.TestSupport;
import com.bravara.main.dating.dc.LD_YuDing_list;
import com.bravara.main.wode.msg.WoDe_Msgs;
import com.example.fragmenttabhost_njlg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Avatars, log-in, the personal page. */
@RunWith(RobolectricTestRunner.class)
public class YDHQ_LoginTest {

	@Before
	public void setUp() throws Exception {
		// Resets the backend data so one test's log-ins or changes cannot leak into the next.
		TestSupport.freshServer();
	}

	private static void submit(YDHQ_Login login, String account, String password) {
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
	}

	private static SharedPreferences prefs(Activity a) {
		return a.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
	}

	/**
	 * Pops the next started intent, so each call sees only activities started since the last one;
	 * null means none was started.
	 */
	private static String started(Activity a) {
		Intent it = shadowOf(a).getNextStartedActivity();
		return it == null ? null : it.getComponent().getClassName();
	}

	@Test
	public void logsInFromTheAvatarAndStoresTheUser() throws Exception {
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		main.findViewById(R.id.dt_tx).performClick();
		YDHQ_Login login = TestSupport.next(main, YDHQ_Login.class);
		submit(login, "zhangsan", "123456");
		// The screen finishes after a successful log-in, so waiting for isFinishing waits until
		// the answer has been handled.
		TestSupport.waitUntil(login::isFinishing);

		SharedPreferences sp = prefs(login);
		// Every stored field of the account is checked; type is manager for zhangsan, which lisi
		// below does not get.
		String[][] expected = { { "loginState", "true" }, { "id", "1001" }, { "MID", "2001" }, { "ManageID", "3001" },
				{ "name", "张三" }, { "username", "zhangsan" }, { "UserName", "张三" }, { "Mobile", "13800000001" },
				{ "baoxiu", "3" }, { "dingshui", "8" }, { "fuwujiandu", "4" }, { "panduan", "1" }, { "type", "manager" } };
		for (String[] kv : expected) {
			assertEquals(kv[0], kv[1], sp.getString(kv[0], null));
		}
	}

	@Test
	public void failedLoginsSayWhyAndStoreNothing() throws Exception {
		YDHQ_Login login = Robolectric.buildActivity(YDHQ_Login.class).setup().get();
		// An account made of only a space is treated as blank.
		submit(login, " ", "123456");
		TestSupport.waitUntil(() -> "请输入账号".equals(ShadowToast.getTextOfLatestToast()));
		submit(login, "zhangsan", "");
		TestSupport.waitUntil(() -> "请输入密码".equals(ShadowToast.getTextOfLatestToast()));
		submit(login, "zhangsan", "654321");
		TestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		submit(login, "wangwu", "123456");
		TestSupport.waitUntil(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
		// None of the four failures wrote anything to passwordFile, and the screen stays open for
		// another try.
		assertTrue(prefs(login).getAll().isEmpty());
		assertTrue(!login.isFinishing());

		// 非超级管理员：登录成功，不记 manager
		submit(login, "lisi", "123456");
		TestSupport.waitUntil(login::isFinishing);
		assertEquals("2002", prefs(login).getString("MID", ""));
		// type is not written at all for this account, so the default "" comes back.
		assertEquals("", prefs(login).getString("type", ""));
	}

	@Test
	public void avatarOnEachTabOpensLoginOrThePersonalPage() throws Exception {
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		int[][] tabs = { { R.id.main_tab_dt, R.id.dt_tx }, { R.id.main_tab_pt, R.id.civ_pingtai_tx },
				{ R.id.main_tab_more, R.id.civ_more_tx } };
		for (int[] t : tabs) {
			main.findViewById(t[0]).performClick();
			// Before any log-in, each tab's avatar must open the log-in screen.
			main.findViewById(t[1]).performClick();
			assertEquals(YDHQ_Login.class.getName(), started(main));
		}
		// loginAs fills the preferences directly, so the same avatars now lead to the personal
		// page.
		TestSupport.loginAs(main, "zhangsan");
		for (int[] t : tabs) {
			main.findViewById(t[0]).performClick();
			main.findViewById(t[1]).performClick();
			assertEquals(YDHQ_Personel.class.getName(), started(main));
		}
	}

	@Test
	public void personalPageOpensOrdersAndMessagesAndLogsOut() throws Exception {
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		TestSupport.loginAs(main, "zhangsan");
		main.findViewById(R.id.main_tab_more).performClick();
		main.findViewById(R.id.civ_more_tx).performClick();
		YDHQ_Personel p = TestSupport.next(main, YDHQ_Personel.class);
		String shown = TestSupport.texts(p.getWindow().getDecorView());
		assertTrue(shown, shown.contains("张三") && shown.contains("账号：zhangsan"));

		p.findViewById(R.id.personel_orders).performClick();
		Intent orders = shadowOf(p).getNextStartedActivity();
		assertEquals(LD_YuDing_list.class.getName(), orders.getComponent().getClassName());
		// The orders entry opens the booking list with BookState "1".
		assertEquals("1", orders.getStringExtra("BookState"));
		p.findViewById(R.id.personel_msgs).performClick();
		assertEquals(WoDe_Msgs.class.getName(), started(p));

		p.findViewById(R.id.personel_logout).performClick();
		assertTrue(p.isFinishing());
		// Log-out clears every stored value, so the avatar then leads back to log-in.
		assertTrue(prefs(p).getAll().isEmpty());
		main.findViewById(R.id.main_tab_dt).performClick();
		main.findViewById(R.id.dt_tx).performClick();
		assertEquals(YDHQ_Login.class.getName(), started(main));
	}
}

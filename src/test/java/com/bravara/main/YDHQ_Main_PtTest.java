/*
 * Robolectric tests of the platform tab on the main activity, each starting from a freshly reset
 * test server. They check that every tile leads to its screen once the user is logged in, and to
 * login before that. They check that the three sections appear only for a logged-in account with
 * rights and vanish again after logout. They check that the count badges follow the server's
 * repair records. Helpers turn section visibility into a +/- string and a badge into its text or
 * "gone".
 */
package com.bravara.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravara.TestSupport;
import com.bravara.main.dating.dc.DC_ConfigActivity;
import com.bravara.main.dating.dc.DC_Manage_RestauntList;
import com.bravara.main.dating.dc.LD_YuDing_slList;
import com.bravara.main.dating.dc.PaisongliangActivity;
import com.bravara.main.dating.dc.dc_baobiao.Activity_baobiao;
import com.bravara.main.dating.essc.YDHQ_ESSC;
import com.bravara.main.dating.fwjd.YDHQ_FWJD;
import com.bravara.main.dating.swzl.YDHQ_SWZL;
import com.bravara.main.pingtai.fwdt.LostActivity;
import com.bravara.main.pingtai.fwdt.MarkActivity_list;
import com.bravara.main.pingtai.fwjd.PT_FWJD_FWSL_shouli;
import com.bravara.main.pingtai.fwjd.fltj.PT_FWJD_FLTJ;
import com.bravara.main.pingtai.fwjd.fwsl.PT_FWJD_FWSL;
import com.bravara.main.pingtai.fwjd.tjph.PT_FWJD_TJPH;
import com.bravara.main.pingtai.fwjd.tzgl.PT_FWJD_TZGL;
import com.bravara.main.pingtai.wxfw.PT_WXFW_DataQuery;
import com.bravara.main.pingtai.wxfw.wxhf.PT_WXFW_HuiFang;
import com.bravara.main.pingtai.wxfw.wxqd.PT_WXFW_QianDao;
import com.bravara.main.pingtai.wxfw.wxsl.PT_WXFW_WXSL;
import com.bravara.main.pingtai.wxfw.wxtj.PT_WXFW_Ranking;
import com.bravara.main.pingtai.wxfw.wxwc.PT_WXFW_WanCheng;
import com.bravara.main.pingtai.wxfw.wxwg.PT_WXFW_WanGong;
import com.example.fragmenttabhost_njlg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The 平台 tab. */
@RunWith(RobolectricTestRunner.class)
public class YDHQ_Main_PtTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
	}

	@Test
	public void everyTileOpensItsScreenOrLogin() throws Exception {
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		main.findViewById(R.id.main_tab_pt).performClick();
		// Before logging in, this tile opens the login screen instead of its report.
		main.findViewById(R.id.yingyee).performClick();
		TestSupport.next(main, YDHQ_Login.class);

		TestSupport.loginAs(main, "zhangsan");
		// Leaving the tab and coming back redraws it under the new login, after which the same
		// tile opens the report screen.
		main.findViewById(R.id.main_tab_dt).performClick();
		main.findViewById(R.id.main_tab_pt).performClick();
		main.findViewById(R.id.yingyee).performClick();
		TestSupport.next(main, Activity_baobiao.class);
		// Each pair is a tile and the activity its tap must start; two tiles lead to the same
		// restaurant-management list.
		Object[][] tiles = { { R.id.tv_pingtai_jd, YDHQ_FWJD.class }, { R.id.tv_pingtai_jd_fwsl, PT_FWJD_FWSL.class },
				{ R.id.tv_pingtai_jd_dwhfxlpm, PT_FWJD_FWSL_shouli.class }, { R.id.tv_pingtai_jd_rmft, PT_FWJD_FLTJ.class },
				{ R.id.tv_pingtai_jd_djph, PT_FWJD_TJPH.class }, { R.id.tv_pingtai_jd_zxft, PT_FWJD_TZGL.class },
				{ R.id.tv_pingtai_wx, PT_WXFW_DataQuery.class }, { R.id.tv_pingtai_wx_wxsl, PT_WXFW_WXSL.class },
				{ R.id.tv_pingtai_wx_wxwg, PT_WXFW_QianDao.class }, { R.id.tv_pingtai_wx_wxpm, PT_WXFW_WanCheng.class },
				{ R.id.tv_pingtai_wx_wxtj, PT_WXFW_WanGong.class }, { R.id.tv_pingtai_wx_sjcx, PT_WXFW_HuiFang.class },
				{ R.id.tv_pingtai_wx_set, PT_WXFW_Ranking.class }, { R.id.tv_pingtai_dc_dcgl, LD_YuDing_slList.class },
				{ R.id.tv_pingtai_dc_ctgl, DC_Manage_RestauntList.class }, { R.id.tv_pingtai_dc_cpgl, DC_Manage_RestauntList.class },
				{ R.id.paisongren, PaisongliangActivity.class }, { R.id.dc_sys_config, DC_ConfigActivity.class },
				{ R.id.ershoushichang_shenhe, MarkActivity_list.class }, { R.id.ershoushichang_guanli, YDHQ_ESSC.class },
				{ R.id.shiwuzhaoling, LostActivity.class }, { R.id.shiwuguanli, YDHQ_SWZL.class } };
		for (Object[] t : tiles) {
			main.findViewById((Integer) t[0]).performClick();
			// getNextStartedActivity consumes the intent, so each tap is checked against its own
			// start.
			Intent it = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) t[1]).getName(), it.getComponent().getClassName());
		}
		// This tile starts nothing and only shows a toast.
		main.findViewById(R.id.tv_pingtai_jd_fwlxpm).performClick();
		assertEquals("正在建设中。。。", ShadowToast.getTextOfLatestToast());
	}

	private static String badge(YDHQ_Main main, int id) {
		TextView v = (TextView) main.findViewById(id);
		// Any visibility other than VISIBLE, whether GONE or INVISIBLE, reads as "gone".
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "gone";
	}

	private static String sections(YDHQ_Main main) {
		String s = "";
		// The order is fuwujiandu, baoxiu, dingshui, so "+-+" would mean only the middle section
		// is hidden.
		for (int id : new int[] { R.id.fuwujiandu, R.id.baoxiu, R.id.dingshui }) {
			s += main.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
		}
		return s;
	}

	/** A new start on the 平台 tab (a new activity, so no answer to an earlier one lands in it). */
	private static YDHQ_Main platform() {
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		main.findViewById(R.id.main_tab_pt).performClick();
		return main;
	}

	@Test
	public void sectionsFollowLogInAndLogOut() throws Exception {
		// The controller is kept so that this same activity can be paused and resumed later.
		ActivityController<YDHQ_Main> c = Robolectric.buildActivity(YDHQ_Main.class).setup();
		YDHQ_Main main = c.get();
		main.findViewById(R.id.main_tab_pt).performClick();
		assertEquals("---", sections(main));
		main.findViewById(R.id.civ_pingtai_tx).performClick();
		YDHQ_Login login = TestSupport.next(main, YDHQ_Login.class);
		((EditText) login.findViewById(R.id.login_account)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		// Login completes asynchronously, so the test waits until the login screen finishes.
		TestSupport.waitUntil(login::isFinishing);
		// Pausing and resuming makes the main activity show the sections for the new session.
		c.pause().resume();
		assertEquals("+++", sections(main));

		main.findViewById(R.id.civ_pingtai_tx).performClick();
		TestSupport.next(main, YDHQ_Personel.class).findViewById(R.id.personel_logout).performClick();
		// After logout, the same pause and resume hides all three sections again.
		c.pause().resume();
		assertEquals("---", sections(main));
	}

	@Test
	public void rightsShowSectionsAndCountsShowBadges() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "lisi");
		// This account is logged in but gets none of the three sections.
		assertEquals("---", sections(platform()));

		// 完工的单转为未完成：未完工为零即隐藏，未完成显示
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "zhangsan");
		TestSupport.server("BackendServer", "set", "repairs", "id", "3", "state", "wwc");
		YDHQ_Main main = platform();
		assertEquals("+++", sections(main));
		// The counts arrive after the tab is drawn, so the test waits for both badges: 2 on
		// pingtai_wxsl_count and 1 on pingtai_wwc_count.
		TestSupport.waitUntil(() -> badge(main, R.id.pingtai_wxsl_count).equals("2")
				&& badge(main, R.id.pingtai_wwc_count).equals("1"));
		assertEquals("gone", badge(main, R.id.pingtai_wwg_count));
	}
}

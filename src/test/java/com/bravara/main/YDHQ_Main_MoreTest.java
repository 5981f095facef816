/*
 * Robolectric test of the more tab. It checks the shown version text, the about screen, the
 * cache-clearing confirmation with both of its buttons, and three items that only show a toast.
 */
package com.bravara.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.bravara.TestSupport;
import com.bravara.main.more.AboutActivity;
import com.example.fragmenttabhost_njlg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The 更多 tab. */
@RunWith(RobolectricTestRunner.class)
public class YDHQ_Main_MoreTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
	}

	@Test
	public void showsVersionOpensAboutAndClearsTheCache() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Sets the package's version name before the activity is built, so both the tab and the
		// about screen show 1.2.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "1.2";
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		main.findViewById(R.id.main_tab_more).performClick();
		View more = main.findViewById(R.id.main_content);
		String shown = TestSupport.texts(more);
		assertTrue(shown, shown.contains("V1.2") && shown.contains("推送服务绑定失败，点击重新绑定"));

		main.findViewById(R.id.tv_more_gy).performClick();
		AboutActivity about = TestSupport.next(main, AboutActivity.class);
		assertTrue(TestSupport.texts(about.getWindow().getDecorView()).contains("版本 V1.2"));

		// Puts a file in a subfolder of the cache directory for the clearing to remove.
		File cached = new File(main.getCacheDir(), "img/a.jpg");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		main.findViewById(R.id.tv_more_qchc).performClick();
		// The tap first asks for confirmation in an alert dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清除缓存记录吗？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(cached.exists());
		main.findViewById(R.id.tv_more_qchc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming deletes the file in the background, while the cache directory itself is kept.
		TestSupport.waitUntil(() -> !cached.exists());
		assertTrue(main.getCacheDir().exists());

		// Each of these three items answers only with its toast.
		int[] coming = { R.id.tv_more_jmfg, R.id.tv_more_cjwt, R.id.tv_more_yjfk };
		String[] toasts = { "界面风格。。。", "常见问题。。。", "意见反馈。。。" };
		for (int i = 0; i < coming.length; i++) {
			main.findViewById(coming[i]).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}
}

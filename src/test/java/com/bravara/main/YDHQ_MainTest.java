/*
 * Builds the main activity under Robolectric and checks that it opens on the hall list, then that
 * the platform and more tabs each replace the content with their own views.
 */
package com.bravara.main;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bravara.TestSupport;
import com.example.fragmenttabhost_njlg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YDHQ_MainTest {

	@Test
	public void startsOnHallAndSwitchesTabs() {
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		assertTrue(main.findViewById(R.id.canting_listview).isShown());

		main.findViewById(R.id.main_tab_pt).performClick();
		assertTrue(main.findViewById(R.id.yingyee) != null);
		// Once the platform tab shows, the hall list is no longer in the view tree at all, not
		// merely hidden.
		assertTrue(main.findViewById(R.id.canting_listview) == null);

		main.findViewById(R.id.main_tab_more).performClick();
		View content = main.findViewById(R.id.main_content);
		assertTrue(TestSupport.texts(content).contains("V1.0"));
		assertTrue(TestSupport.texts(content).contains("清除缓存"));
	}
}

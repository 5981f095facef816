package com.bravara;

import com.bravara.main.YDHQ_Main;
import com.example.fragmenttabhost_njlg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric (see README): brings up the backend stand-in, launches YDHQ_Main, prints what each tab shows
 * and saves a screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.freshServer();
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		int[] tabs = { R.id.main_tab_dt, R.id.main_tab_pt, R.id.main_tab_more };
		String[] names = { "dt", "pt", "more" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			TestSupport.waitUntil(() -> true);
			Thread.sleep(1500);
			TestSupport.waitUntil(() -> true);
			System.out.println("==== tab " + names[i] + " ====");
			System.out.print(TestSupport.texts(main.findViewById(R.id.main_content)));
			File png = new File("target/start-" + names[i] + ".png");
			TestSupport.screenshot(main, png);
			System.out.println("screenshot: " + png.getAbsolutePath());
		}
	}
}

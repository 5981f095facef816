/*
 * Shows the title and, as content, the application label with the version name on the next line.
 */
package com.bravara.main.more;

import android.content.pm.PackageManager;

import com.bravara.main.PlainActivity;

/**
 * 关于我们：应用名称和版本
 */
public class AboutActivity extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "关于我们";
	}

	@Override
	protected String getContentText() {
		PackageManager pm = getPackageManager();
		String text = String.valueOf(pm.getApplicationLabel(getApplicationInfo()));
		try {
			// If the package lookup fails, the exception is printed and the screen still shows the
			// label, just without a version line.
			text += "\n版本 V" + pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return text;
	}
}

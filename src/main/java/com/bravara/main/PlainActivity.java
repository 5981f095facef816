/*
 * Abstract screen with a back-arrow title from getScreenTitle and, as body text, the launching
 * Intent's extras, one "key: value" line per key. Subclasses supply only the title unless they
 * override getContentText.
 */
package com.bravara.main;

import android.os.Bundle;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;

import org.xutils.view.annotation.ContentView;

import java.util.TreeSet;

/**
 * 简单界面：标题栏（返回）+ 传入的参数，每行 "键: 值"
 */
@ContentView(R.layout.plain_screen)
public abstract class PlainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImg(R.drawable.back_huise, getScreenTitle(), 0);
		((TextView) findViewById(R.id.plain_extras)).setText(getContentText());
	}

	/** 标题 */
	protected abstract String getScreenTitle();

	/** 正文，默认显示传入的参数 */
	protected String getContentText() {
		Bundle extras = getIntent().getExtras();
		StringBuilder sb = new StringBuilder();
		// With no extras the result is an empty string, not null.
		if (extras != null) {
			// TreeSet sorts the keys, so for example extras NO=5 and TYPE=a give "NO: 5" and then
			// "TYPE: a" on the next line.
			for (String key : new TreeSet<String>(extras.keySet())) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(key).append(": ").append(extras.get(key));
			}
		}
		return sb.toString();
	}
}

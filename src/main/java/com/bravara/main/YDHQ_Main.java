/*
 * Home screen with three text tabs whose fragments share the main_content container and are
 * tracked by the tags in TAGS. showTab adds the chosen fragment the first time and re-attaches it
 * on later visits. It also detaches every other fragment, so only one tab view exists at a time
 * while the fragment instances survive. The selected index is saved in onSaveInstanceState and
 * restored in onCreate.
 */
package com.bravara.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;

/**
 * 首页：大厅 / 平台 / 更多 三个标签。
 * 同 FragmentTabHost：切换时 detach 旧标签、attach 新标签，新标签重建视图并走 onResume。
 */
public class YDHQ_Main extends FragmentActivity implements View.OnClickListener {
	/**
	 * Index i here, the TextView at tabs[i] and newTab(i) must all refer to the same tab.
	 */
	private static final String[] TAGS = { "dt", "pt", "more" };
	private TextView[] tabs;
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ydhq_main);
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_dt),
				(TextView) findViewById(R.id.main_tab_pt),
				(TextView) findViewById(R.id.main_tab_more) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// After a restart the fragment manager already holds the tagged fragments, so showTab
		// finds them by tag and attaches them instead of adding duplicates.
		showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab", 0));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", current);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			// Compares by identity with the clicked view; clicking the current tab still runs
			// showTab, which then changes only the colours.
			if (tabs[i] == v) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment f = fm.findFragmentByTag(TAGS[i]);
			if (i == index) {
				if (f == null) {
					ft.add(R.id.main_content, newTab(i), TAGS[i]);
				} else if (f.isDetached()) {
					ft.attach(f);
				}
			} else if (f != null && !f.isDetached()) {
				ft.detach(f);
			}
		}
		ft.commit();
		// Runs the transaction immediately, so the fragments' attached or detached state is
		// settled before the next showTab looks them up.
		fm.executePendingTransactions();
		current = index;
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab takes R.color.dc_title and the others a fixed grey, 0xFF666666.
			tabs[i].setTextColor(i == index ? getResources().getColor(R.color.dc_title) : 0xFF666666);
		}
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 1:
			return new YDHQ_Main_Pt();
		case 2:
			return new YDHQ_Main_More();
		// Any index other than 1 or 2, including 0, builds the first tab.
		default:
			return new YDHQ_Main_Dt();
		}
	}
}

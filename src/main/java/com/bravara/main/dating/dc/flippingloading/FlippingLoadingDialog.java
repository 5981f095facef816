/*
 * Builds a dialog with no title bar from flipping_loading_dialog and puts the given message in its
 * text view. Touching outside does not close it.
 */
package com.bravara.main.dating.dc.flippingloading;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;

/**
 * 带提示文字的加载框
 */
public class FlippingLoadingDialog extends Dialog {

	public FlippingLoadingDialog(Context context, String message) {
		super(context);
		// This has to come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flipping_loading_dialog);
		((TextView) findViewById(R.id.flipping_loading_text)).setText(message);
		setCanceledOnTouchOutside(false);
	}
}

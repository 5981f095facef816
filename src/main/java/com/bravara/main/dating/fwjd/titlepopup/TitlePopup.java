/*
 * A popup with a transparent background that adds one inflated text row to its list for each added
 * action. Tapping a row dismisses the popup first, then reports the action and its insertion index
 * to the listener. The listener is read at click time, so it can be set before or after actions
 * are added. show measures the anchor on screen and places the popup so that its right edge meets
 * the anchor's left edge and its vertical centre lines up with the anchor's.
 */
package com.bravara.main.dating.fwjd.titlepopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向操作菜单，显示在锚点控件左侧
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private LinearLayout mList;
	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	/**
	 * A buffer reused by getLocationOnScreen, so show does not allocate a new array each time.
	 */
	private final int[] mLocation = new int[2];
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// With focusable and outside-touchable set, a non-null background lets a tap outside or
		// the back key close the popup, and a transparent background keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = LayoutInflater.from(context).inflate(R.layout.titlepopup_list, null);
		mList = (LinearLayout) view.findViewById(R.id.titlepopup_list);
		setContentView(view);
	}

	/** 添加一项 */
	public void addAction(final ActionItem action) {
		// The index is taken before the item is added, so the first action reports 0 and the
		// second reports 1, matching their places in mActionItems.
		final int position = mActionItems.size();
		mActionItems.add(action);
		TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.titlepopup_item, mList, false);
		item.setText(action.mTitle);
		item.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(action, position);
				}
			}
		});
		mList.addView(item);
	}

	/** 显示在 anchor 左侧，垂直居中 */
	public void show(View anchor) {
		anchor.getLocationOnScreen(mLocation);
		// For example, an anchor at (500, 300) that is 80 high, with a popup 200 wide and 40 high,
		// gives x = 300 and y = 300 + (80 − 40) / 2 = 320.
		showAtLocation(anchor, Gravity.NO_GRAVITY, mLocation[0] - getWidth(),
				mLocation[1] + (anchor.getHeight() - getHeight()) / 2);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/** 菜单项点击 */
	public static interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}

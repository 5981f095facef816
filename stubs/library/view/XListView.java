/* Stand-in for the XListView widget library: a ListView with a pull-down-to-refresh header
 * (position 0) and a load-more footer (tap it, or scroll to the end). */
package library.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Adds a pull-to-refresh header and a load-more footer to a ListView and reports both through
 * IXListViewListener. The caller ends each with stopRefresh or stopLoadMore, because a running
 * refresh blocks further pulls and loads, and a running load blocks further loads. Dragging down
 * at the top grows the header by the drag distance divided by 1.8, and releasing it past 60dp
 * starts a refresh. The footer is added on the first setAdapter and shows only after
 * setPullLoadEnable(true); it loads when tapped, or when a scroll comes to rest on the last row.
 * The release that ends a pull is turned into a cancel, so it does not click a row.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	private LinearLayout mHeader;
	private LinearLayout mHeaderContent; // 高度可设的内层（ListView 把表头高度 0 当作未指定）
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight = 0;   // 头部当前可见高度
	private int mRefreshHeight;      // 超过此高度松手即刷新

	private LinearLayout mFooter;
	private TextView mFooterHint;

	private float mLastY = -1;
	private boolean mPulling = false; // 本次手势是否用于下拉头部

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float dp = context.getResources().getDisplayMetrics().density;
		mRefreshHeight = (int) (60 * dp);

		// 头部: 内层高度从 0 开始，下拉时增大
		mHeader = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderHint.setTextColor(Color.parseColor("#666666"));
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setTextColor(Color.parseColor("#999999"));
		mHeaderTime.setGravity(Gravity.CENTER);
		mHeaderContent.addView(mHeaderHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (36 * dp)));
		mHeaderContent.addView(mHeaderTime, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (24 * dp)));
		mHeader.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);

		// 底部: 点击加载更多
		mFooter = new LinearLayout(context);
		mFooterHint = new TextView(context);
		mFooterHint.setText("加载更多");
		mFooterHint.setTextColor(Color.parseColor("#666666"));
		mFooterHint.setGravity(Gravity.CENTER);
		mFooter.addView(mFooterHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * dp)));
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterHint.setVisibility(View.GONE);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部(且列表确实滚动过)时加载更多
				if (scrollState == SCROLL_STATE_IDLE && mHeaderHeight == 0
						&& getLastVisiblePosition() == getCount() - 1
						&& canScrollVertically(-1)) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterHint.setText("加载更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新: " + time);
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = Math.max(0, height);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderContent.setLayoutParams(lp);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		setHeaderHeight(mRefreshHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			boolean atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			if (mEnablePullRefresh && !mPullRefreshing && atTop
					&& (mHeaderHeight > 0 || dy > 0)) {
				setHeaderHeight(mHeaderHeight + (int) (dy / 1.8f));
				mHeaderHint.setText(mHeaderHeight > mRefreshHeight ? "松开刷新" : "下拉刷新");
				setSelection(0);
				mPulling = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > 0) {
				if (mHeaderHeight > mRefreshHeight) {
					startRefresh();
				} else {
					mHeaderHint.setText("下拉刷新");
					setHeaderHeight(0);
				}
			}
			if (mPulling) {
				// 下拉手势不算点击列表项
				mPulling = false;
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}

/*
 * Shows the user's saved delivery addresses fetched from a web service and lets them pick one, or
 * a fixed pickup option, returning the choice to the caller through setResult. Each row also
 * offers edit, delete and set-default actions. onCreate reads the previous choice, builds the
 * views, wires the listeners and loads MID and Mobile from SharedPreferences. onResume then
 * fetches the list, and each successful row action calls getUserDCAddress again to refresh it. A
 * single FlippingLoadingDialog field is shared by every load and is dismissed before each new one
 * and in onDestroy.
 */
package com.bravara.main.dating.dc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bravara.main.dating.dc.flippingloading.FlippingLoadingDialog;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * The activity is its own click listener for the back button and the pickup row, and its own item
 * listener for address rows; the footer row gets a separate anonymous listener.
 */
public class DC_ManagerAddress extends Activity implements OnClickListener,
		OnItemClickListener {
	private ImageView iv_back;
	private ListView lv_address;
	private LinearLayout footerViewLayout;
	/**
	 * Each URL is rebuilt just before its request, so a field only holds the most recent one.
	 */
	private String url_address,url_default,url_delete;
	/**
	 * Shared by every call to getUserDCAddress; only the latest dialog is referenced, which is why
	 * older ones are dismissed first.
	 */
	private FlippingLoadingDialog fld;
	/**
	 * Both selection paths pass this result code, so the caller has to check for 102.
	 */
	private static final int RSP_ADDRESS = 102;
	private String MID, Mobile; // 存储后台系统的USERID
	private SharedPreferences sp;
	/**
	 * Replaced on every successful load; onItemClick indexes it by list position, so it must be
	 * the same list the current adapter displays.
	 */
	private List<Map<String, String>> mAddress = new ArrayList<Map<String, String>>();
	LinearLayout ziqv;
	ImageView yuanquan_ziqv;
	/**
	 * Row position kept as a string, with "-1" meaning the pickup option; it starts from the
	 * caller's "aaa" extra.
	 */
	String chosenAddressPos="";
	/**
	 * Set to "1" on either kind of selection and returned as "num1".
	 */
	String addressChosenFlag="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dc_manageraddress);
		// initView compares this value with "-1", so it has to be read before initView runs.
		chosenAddressPos=getIntent().getStringExtra("aaa");
		initView();
		addListener();
		// Runs in onCreate, before onResume starts the first load, so MID is already set when the
		// list URL is built.
		initArgs();

	}

	private void initArgs() {
		sp = this.getSharedPreferences("passwordFile", Activity.MODE_PRIVATE);
		MID = sp.getString("MID", "");
		Mobile = sp.getString("Mobile", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, which also picks up changes made on the add/edit screen, since
		// that screen is started without expecting a result.
		getUserDCAddress();
	}

	@Override
	protected void onDestroy() {
		// 选中地址后立即返回，关掉那时还开着的加载框
		if (fld != null) {
			fld.dismiss();
		}
		super.onDestroy();
	}

	private void initView() {
		ziqv = (LinearLayout) findViewById(R.id.ziqv);
		yuanquan_ziqv = (ImageView) findViewById(R.id.dc_yuanquan_ziqv);
		System.out.println("=============aaa==============="+chosenAddressPos);
		// "-1" means pickup was the previous choice, so its indicator is drawn as checked; any
		// other position leaves it unchecked.
		if(chosenAddressPos.equals("-1")){
			yuanquan_ziqv.setImageResource(R.drawable.yuanquanduihao);
		}else{
			yuanquan_ziqv.setImageResource(R.drawable.yuanquankduihao);
		}
		iv_back = (ImageView) findViewById(R.id.dc_manageraddress_back);
		lv_address = (ListView) findViewById(R.id.dc_manageraddress_listview);
		footerViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dc_manageraddress_footer, null);
		// On older Android versions a footer must be added before setAdapter, and here setAdapter
		// only happens later in the load callback; taps on the footer go to its own listener.
		lv_address.addFooterView(footerViewLayout);
	}

	private void addListener() {
		iv_back.setOnClickListener(this);
		lv_address.setOnItemClickListener(this);
		ziqv.setOnClickListener(this);
		footerViewLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DC_ManagerAddress.this,
						DC_ManagerAddress_Add.class);
				// "add" here versus "gengxin" in the row edit path tells DC_ManagerAddress_Add
				// which mode to open in.
				intent.putExtra("biaozhi", "add");
				intent.putExtra("MID", MID);
				startActivity(intent);
			}
		});
	}

	private void getUserDCAddress() {
		// 加载框（先关掉上一次加载还开着的）
		if (fld != null) {
			fld.dismiss();
		}
		fld = new FlippingLoadingDialog(DC_ManagerAddress.this, "正在加载，请稍后...");
		fld.show();
		// MID is the last path segment; if it was missing from preferences it is the empty string.
		url_address = "http://canteen.example/cyfw/cyfwWcf/GetAddressList/" + MID;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url_address, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 先将获取的字节流转换为String类型!
				String result = new String(responseBody);
				try {
					// Any parse or binding exception falls into the catch block, which closes the
					// dialog and shows a toast while the previous adapter stays in place.
					mAddress = ParseUtil.parseJsonstrToList(result, null);
					System.out
							.println("+++++++++++++++++++++++++++++++++回来了吗？+++++++++");
					// A new adapter is built for each load so that the rows are bound to the
					// freshly parsed list instance.
					lv_address.setAdapter(new MAdapter(DC_ManagerAddress.this,
							mAddress));
					fld.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					fld.dismiss();
					Toast.makeText(DC_ManagerAddress.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network failure only closes the dialog, leaving the old list on screen without
				// any message.
				fld.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dc_manageraddress_back: // 后退
			finish();
			break;
		case R.id.ziqv:
			addressChosenFlag="1";
			// Pickup returns the same "-1" sentinel that initView checks for, with the user's
			// Mobile as the phone and no area extras.
			chosenAddressPos="-1";
			yuanquan_ziqv.setImageResource(R.drawable.yuanquanduihao);
			Intent intent = new Intent();
			intent.putExtra("Address", "餐厅自取");
			intent.putExtra("UserTel", Mobile);
			intent.putExtra("num",chosenAddressPos);
			intent.putExtra("num1",addressChosenFlag);
			setResult(RSP_ADDRESS, intent);
			finish();
			break;
		default:break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		addressChosenFlag="1";
		// The tapped row's index becomes the returned "num"; for example, the third row gives "2".
		chosenAddressPos=""+position;
		// Starts a reload even though the activity finishes right after, so onDestroy closes its
		// dialog.
		getUserDCAddress();
		
			Map<String, String> map = mAddress.get(position);
			// **将选择的地址带到之前点外卖的界面！**
			Intent intent = new Intent();
			intent.putExtra("Address",
					StringUtils.avoidMapNotContainArg(map, "Address"));
			intent.putExtra("UserTel",
					StringUtils.avoidMapNotContainArg(map, "UserTel"));
			intent.putExtra("AreaID",
					StringUtils.avoidMapNotContainArg(map, "AreaID"));
			intent.putExtra("AreaName",
					StringUtils.avoidMapNotContainArg(map, "AreaName"));
			intent.putExtra("num",chosenAddressPos);
			intent.putExtra("num1",addressChosenFlag);
			setResult(RSP_ADDRESS, intent);
			finish();
		
	}

	/**
	 * Wraps the list reference it is given; the delete handler reads its size to tell whether the
	 * last address is being removed.
	 */
	private class MAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private List<Map<String, String>> list;
		private Context context;

		private MAdapter(Context context, List<Map<String, String>> address) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			list = address;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, matching how onItemClick indexes mAddress.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, String> map = getItem(position);
			viewHolder holder;

			// Views are inflated once and their child lookups are cached in the tag; recycled
			// views reuse the holder, and the listeners below are set again on every bind so they
			// capture this row's map.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.dc_manageraddress_item, null);
				holder = new viewHolder();
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.dc_manageraddress_item_address);
				holder.tv_phone = (TextView) convertView
						.findViewById(R.id.dc_manageraddress_item_phone);
				holder.iv_bj = (ImageView) convertView
						.findViewById(R.id.dc_manageraddress_item_bj);
				holder.iv_edit = (ImageView) convertView
						.findViewById(R.id.dc_manageraddress_item_bianji);
				holder.iv_delete = (ImageView) convertView
						.findViewById(R.id.dc_manageraddress_item_delete);
				holder.tv_szmr = (TextView) convertView
						.findViewById(R.id.dc_manageraddress_item_szmr);
				holder.shanchudizhi= (LinearLayout) convertView.findViewById(R.id.shanchudizhi);
				holder.bianjidizhi = (LinearLayout) convertView.findViewById(R.id.bianjidizhi);
				holder.sheweimorendizhi= (LinearLayout) convertView.findViewById(R.id.sheweimorendizhi);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			// The area name is shown as a prefix directly joined to the street address.
			holder.tv_address.setText(map.get("AreaName")
					+ StringUtils.avoidMapNotContainArg(map, "Address"));
			holder.tv_phone.setText(StringUtils.avoidMapNotContainArg(map,
					"UserTel"));
			// "1" in DefaultAddress marks the default row, whose label is disabled and whose
			// indicator uses the filled drawable.
			if (StringUtils.avoidMapNotContainArg(map, "DefaultAddress")
					.equals("1")) {
				holder.tv_szmr.setText("默认地址");
				holder.tv_szmr.setEnabled(false);
				holder.iv_bj.setImageResource(R.drawable.yuanquan_huang);
			} else {
				holder.tv_szmr.setText("设置为默认地址");
				holder.tv_szmr.setEnabled(true);
				holder.iv_bj.setImageResource(R.drawable.yuanquan_bai);
			}
			//编辑地址
			holder.bianjidizhi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// These values come straight from map.get, unlike the display code, and are
					// passed with the row ID so the add screen opens in update mode.
					String str_dz = map.get("Address").toString();
					String str_dh = map.get("UserTel").toString();
					Intent intent = new Intent(DC_ManagerAddress.this,DC_ManagerAddress_Add.class);
					intent.putExtra("ID", map.get("ID").toString());
					intent.putExtra("dizhi", str_dz);
					intent.putExtra("dianhua", str_dh);
					intent.putExtra("biaozhi", "gengxin");
					intent.putExtra("qvname", map.get("AreaName").toString());
					intent.putExtra("qvid", map.get("AreaID").toString());
					startActivity(intent);
				}
			});
			//删除地址
			holder.shanchudizhi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's ID is the only path segment after the endpoint.
					url_delete = "http://canteen.example/cyfw/cyfwWcf/DelAddress/" + map.get("ID").toString();
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(url_delete, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {							
							// A deletion counts as successful only when the status is 200 and the
							// body contains "ok"; every other outcome shows the failure toast.
							if (HttpStatus.SC_OK == statusCode) {
								String str = new String(responseBody);
								if (str.contains("ok")) {
									//如果原本就只有一条地址了,删除了就要把默认SharedPreferences也删除
									if(1==list.size()){
										getSharedPreferences("selectAddress", Context.MODE_PRIVATE).edit().clear().commit();
									}
									// If the cached selectAddress entry refers to the deleted row,
									// it is cleared so that no stored selection points at an
									// address that no longer exists.
									if(getSharedPreferences("selectAddress", Context.MODE_PRIVATE).getString("ID", "").equals(map.get("ID"))){
										getSharedPreferences("selectAddress", Context.MODE_PRIVATE).edit().clear().commit();
									}
									Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
									// Reloads so that the deleted row disappears from the list.
									getUserDCAddress();
								} else {
									Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
								Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			//设置其为默认地址
			holder.sheweimorendizhi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row ID and the user's MID are both path segments.
					url_default = "http://canteen.example/cyfw/cyfwWcf/SetAddress/"
							+ map.get("ID").toString() + "/" + MID;
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(url_default, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (HttpStatus.SC_OK == statusCode) {
								String str = new String(responseBody);
								if (str.contains("ok")) {
									Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
									// Reloads so the new default row gets the filled indicator and
									// the disabled label, and the old default row goes back to
									// normal.
									getUserDCAddress();
								} else {
									Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			return convertView;
		}

	}

	/**
	 * One holder is cached per inflated row view; the three LinearLayouts are the tap areas for
	 * delete, edit and set-default.
	 */
	class viewHolder {
		TextView tv_address;
		TextView tv_phone;
		TextView tv_szmr;
		ImageView iv_bj;
		ImageView iv_edit;
		ImageView iv_delete;
		LinearLayout shanchudizhi,bianjidizhi,sheweimorendizhi;
	}
}

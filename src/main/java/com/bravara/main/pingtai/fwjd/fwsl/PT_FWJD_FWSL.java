/*
 * Each time the screen resumes, it fetches the posts this member can accept, using the MID saved
 * in passwordFile, and shows them as two-line rows. Each parsed map gets two extra entries: line1
 * is the type in brackets followed by the title, and line2 is the poster followed by the formatted
 * time. A tapped row opens the reply screen with that post's ID, read from the same list the
 * adapter was built on.
 */
package com.bravara.main.pingtai.fwjd.fwsl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bravara.main.BaseActivity;
import com.bravara.main.pingtai.fwjd.PT_FWJD_Reply;
import com.bravara.utils.Constants;
import com.bravara.utils.DateFormatUtils;
import com.bravara.utils.Loading;
import com.bravara.utils.ParseUtil;
import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

/**
 * 服务受理：本人可受理的未受理帖子，点击进入帖子详情受理
 */
@ContentView(R.layout.pt_fwjd_fwsl)
public class PT_FWJD_FWSL extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.fwsl_list)
	private ListView listView;
	private List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImg(R.drawable.back_huise, "服务受理", 0);
		listView.setEmptyView(findViewById(R.id.fwsl_empty));
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void getData() {
		Loading.getdialog(this);
		// When no MID is saved, this is an empty string, so the request path ends in /sl/.
		String mid = getSharedPreferences("passwordFile", MODE_PRIVATE).getString("MID", "");
		new AsyncHttpClient().get(Constants.FWJD_MAIN_LIST + "/sl/" + mid, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The loading dialog is closed before parsing, so bad JSON still leaves no dialog
				// on screen.
				Loading.dismiss();
				try {
					list = ParseUtil.parseJsonstrToList(new String(responseBody), null);
				} catch (JSONException e) {
					e.printStackTrace();
					// When parsing fails, list and the current adapter stay as they were.
					return;
				}
				for (Map<String, String> map : list) {
					// For example, TypeName 报修 and Title 灯坏 give the first line [报修]灯坏.
					map.put("line1", "[" + map.get("TypeName") + "]" + map.get("Title"));
					map.put("line2", map.get("BuserName") + "  " + DateFormatUtils.formatDate2yyMMddHHss(map.get("Btime")));
				}
				// A new SimpleAdapter is set on each load, mapping line1 and line2 to text1 and
				// text2 of the platform's two-line layout.
				listView.setAdapter(new SimpleAdapter(PT_FWJD_FWSL.this, list, android.R.layout.simple_list_item_2,
						new String[] { "line1", "line2" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Loading.dismiss();
				faieldHandle(error, statusCode);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PT_FWJD_Reply.class);
		// position indexes list directly, because list is the same object the current adapter was
		// built on.
		intent.putExtra("InfoID", list.get(position).get("ID"));
		startActivity(intent);
	}
}

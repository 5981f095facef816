/*
 * Shows a pull-to-refresh list of entries from the server, each row with an image, title, user
 * name and update time, and opens ShiWuZhaoLing_XX for a tapped row. onResume and onRefresh reset
 * timestamp and call getData, and onLoadMore moves timestamp to the last row and calls
 * getMoreData. Both fetch on a new thread, store the parsed page in list_increment and send a
 * marker string to myHandler. On the UI thread, runnable replaces list_total and builds a new
 * adapter, runnable1 appends and notifies, and "fail" stops the list's indicators and shows a
 * toast. init() must run before any fetch, because the runnables use the listView and adapter it
 * sets up.
 */
package com.bravara.main.pingtai.fwdt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravara.main.dating.swzl.ShiWuZhaoLing_XX;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.Loading;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.view.XListView;

import org.json.JSONObject;

/**
 * @descript ://失物招领列表
 */
public class LostActivity extends Activity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    private SharedPreferences sp;
    /**
     * The "id" saved in the "passwordFile" preferences, or "" when none was saved; it is the last
     * path segment of every list request.
     */
    String Mid;
    XListView listView;
    AdapterSWZL adapter;
    ImageButton back;
    /**
     * "1" asks the server for the first page. onLoadMore replaces it with the last row's
     * "timestmp" value, and onRefresh and onResume set it back to "1".
     */
    String timestamp = "1";
    /**
     * list_total is what the adapter shows; only the UI thread changes it. list_increment holds
     * only the page parsed most recently, handed from the worker thread to the UI thread.
     */
    private List<Map<String, String>> list_total = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> list_increment = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init(), whose findViewById calls look up the back button
        // and list in it.
        setContentView(R.layout.activity_lost);
        Loading.getdialog(LostActivity.this);
        sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
        Mid = sp.getString("id", "");
        // Only the views and listeners are wired here; the first fetch starts in onResume, which
        // the platform calls after onCreate.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so the list reloads from the first page
        // after coming back from the detail screen.
        timestamp = "1";
        getData();

    }

    /**
     * Full reload. It fetches the page for the current timestamp and posts "done" so that the UI
     * thread puts it in place of list_total and builds a new adapter, or "fail".
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The page is chosen by the timestamp segment: "1" for the first page, or a row's
                // "timestmp" for the next. The field is read when the thread runs, so it uses the
                // value the caller set just before start().
                String url = "http://campus-api.example/dshwcf/DshApp/GetLostgetcheckList/" + timestamp + "/" + Mid;
                System.out.println("+====+===========数据==========" + url);
                String result = HttpUtil.sendGet(url);
                Log.e("xx", result);
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                    String errcode = obj.getString("errcode");
                    // Only errcode "0" counts as success. Any other code, an unparseable body or
                    // an exception sends "fail".
                    if (errcode != null && errcode.equals("0")) {
                        Loading.dismiss();
                        String data = obj.getString("datalist");
                        // list_increment is replaced, not added to, and it is set before the
                        // message is sent, so the UI thread finds the new page there when it
                        // handles "done".
                        list_increment = ParseUtil.parseJsonstrToList(data, null);

                        Message msg = new Message();
                        msg.obj = "done";
                        myHandler.sendMessage(msg);
                        // Returning here skips the "fail" message below, so each run sends one
                        // message: "done" on success, "fail" otherwise.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = "fail";
                myHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Appends the next page without clearing. "done1" only refreshes the adapter that already
     * exists; a failure sends "fail".
     */
    private void getMoreData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://campus-api.example/dshwcf/DshApp/GetLostgetcheckList/" + timestamp + "/" + Mid;
                System.out.println("+====+===========数据==========" + url);
                String result = HttpUtil.sendGet(url);
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                    String errcode = obj.getString("errcode");
                    if (errcode != null && errcode.equals("0")) {
                        String data = obj.getString("datalist");
                        // Only the new page goes into list_increment; runnable1 adds it after the
                        // rows already in list_total, so earlier pages stay visible.
                        list_increment = ParseUtil.parseJsonstrToList(data, null);
                        Message msg = new Message();
                        msg.obj = "done1";
                        myHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = "fail";
                myHandler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Created on the main thread as a field initializer, so handleMessage and the posted runnables
     * run on the UI thread. The message text chooses between rebuilding, notifying and reporting a
     * failure.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The checks are separate ifs on the marker string; a message with any other text does
            // nothing.
            if (msg.obj.equals("done")) {
                myHandler.post(runnable);
            }
            if (msg.obj.equals("done1")) {
                myHandler.post(runnable1);
            }
            if (msg.obj.equals("fail")) {
                Loading.dismiss();
                // Both indicators are stopped because the same "fail" marker comes from a reload
                // and from a load-more.
                listView.stopRefresh();
                listView.stopLoadMore();
                ToastUtil.show(LostActivity.this, "网络不给力...");
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Clearing first makes a reload show only the fresh page: 20 rows shown and a 10-row
            // reply leaves 10.
            list_total.clear();
            list_total.addAll(list_increment);
            // A new adapter takes the place of the one from init(); it reads the same list_total.
            adapter = new AdapterSWZL();
            listView.setAdapter(adapter);
            onLoad();
        }
    };

    /**
     * The adapter exists from init(). Notifying is enough because rows were only appended.
     */
    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            // Appending keeps earlier pages: 20 rows plus a 10-row page gives 30, and the next
            // onLoadMore reads row 29's "timestmp".
            list_total.addAll(list_increment);
            adapter.notifyDataSetChanged();
            onLoad();
            Loading.dismiss();
        }
    };

    /**
     * The adapter is set over the still-empty list_total, so the list can be drawn before any
     * reply and runnable1 always has an adapter to notify.
     */
    public void init() {
        back = (ImageButton) findViewById(R.id.denglu_quxiao);
        listView = (XListView) findViewById(R.id.listview_swzl);
        adapter = new AdapterSWZL();
        listView.setAdapter(adapter);
        back.setOnClickListener(this);
        // 设置允许加载更多
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    /**
     * Runs on the UI thread after each successful reply; it stops both indicators, whichever one
     * was running, and labels the header with the current local time.
     */
    private void onLoad() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = sDateFormat.format(curDate);

        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button closes the screen.
            case R.id.denglu_quxiao:
                this.finish();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        HashMap<String, String> map = (HashMap<String, String>) listView
                .getAdapter().getItem(position);
        // Only a row whose map has an "ID" key starts the detail screen, and the "panduan" extra
        // always carries the same fixed text.
        if (map != null && map.containsKey("ID")) {
            String ID = map.get("ID");
            Intent intent = new Intent();
            intent.setClass(LostActivity.this,
                    ShiWuZhaoLing_XX.class);
            intent.putExtra("ID", ID);
            intent.putExtra("panduan", "panduan");
            startActivity(intent);
        }

    }

    /**
     * Reads list_total directly and keeps no copy, so each change to that list must be followed by
     * notifyDataSetChanged or a new adapter, as both runnables do.
     */
    public class AdapterSWZL extends BaseAdapter {

        private SimpleDateFormat sdf = null;
        private DisplayImageOptions options;

        public AdapterSWZL() {
            // The same pattern is used to parse UpdateTime and to format it back, so the shown
            // time comes out in this pattern.
            sdf = new SimpleDateFormat("yy-MM-dd HH:ss");
            // RGB_565 stores no alpha and uses two bytes per pixel instead of four, halving bitmap
            // memory for the thumbnails.
            options = new DisplayImageOptions.Builder()
                    // 设置图片在下载期间显示的图片
                    .showImageOnLoading(R.drawable.essc_default_pic)
                            // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageForEmptyUri(R.drawable.essc_default_pic)
                            // 设置图片加载/解码过程中错误时候显示的图片
                    .showImageOnFail(R.drawable.essc_default_pic).cacheInMemory(
                            true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            return list_total.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return list_total.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The id is the position, so it follows row order and not the "ID" key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            viewHolder vh = null;
            HashMap<String, String> map = (HashMap<String, String>) list_total
                    .get(position);

            // A new row inflates the layout and keeps its views in a viewHolder tag; a recycled
            // row reuses that holder, so each field below is written again or it keeps the earlier
            // row's value.
            if (convertView == null) {
                vh = new viewHolder();
                convertView = LayoutInflater.from(LostActivity.this)
                        .inflate(R.layout.ydhq_main_essc_item, null);
                vh.iv = (ImageView) convertView.findViewById(R.id.iv_essc);
                vh.Title = (TextView) convertView
                        .findViewById(R.id.essc_item_title);
                vh.UpdateTime = (TextView) convertView
                        .findViewById(R.id.essc_item_time);
                vh.Clicks = (TextView) convertView.findViewById(R.id.essc_item_visitors);
                vh.UserName = (TextView) convertView.findViewById(R.id.essc_item_zz);

                convertView.setTag(vh);

            } else {
                vh = (viewHolder) convertView.getTag();

            }
            String imglink = map.get("apppic");
            // 加载图片，注意第一个参数URI必须要经过添加了scheme的处理
            ImageLoader.getInstance().displayImage(imglink.trim(),
                    vh.iv, options);

            vh.Title.setText(map.get("title"));
            vh.UserName.setText(map.get("UserName"));
            Date updateDate = null;
            try {
                // If parsing fails, the exception is only printed and the time view keeps the text
                // it already had.
                updateDate = sdf.parse(map.get("UpdateTime"));
                vh.UpdateTime.setText(sdf.format(updateDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The click count view is hidden on every row.
            vh.Clicks.setVisibility(View.GONE);

            return convertView;

        }

        class viewHolder {
            private ImageView iv;
            private TextView Title, UpdateTime, Clicks, UserName;

        }

    }

    @Override
    public void onRefresh() {
        // A pull-down goes back to the first page, and getData then replaces all rows.
        timestamp = "1";
        getData();
    }

    @Override
    public void onLoadMore() {
        // With 20 rows lastIndex is 19 and the request uses that row's "timestmp"; with no rows it
        // is -1, timestamp keeps its current value and the fetched page is appended.
        int lastIndex = list_total.size() - 1;
        if (lastIndex >= 0) {
            timestamp = list_total.get(lastIndex).get("timestmp").toString();
        }
        getMoreData();
    }

}

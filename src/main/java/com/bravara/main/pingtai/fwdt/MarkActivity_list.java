/*
 * Shows a pull-to-refresh list of entries from the server, each row with an image, title, user
 * name, update time and an optional price, and opens ErShouShiChang_XX for a tapped row. onResume
 * and onRefresh reset timestamp and call getData, and onLoadMore moves timestamp to the last row
 * and calls getMoreData. Each fetch runs on a new thread, stores the parsed page in list_increment
 * and sends a marker string to myHandler. On the UI thread, runnable replaces list_total and
 * builds a new adapter, runnable1 appends and notifies the existing one, and "fail" ends the
 * loading state with a toast. init() must run first, because both runnables use the list and
 * adapter it sets up.
 */
package com.bravara.main.pingtai.fwdt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bravara.main.dating.essc.ErShouShiChang_XX;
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
 * @descript ://二手市场
 */
public class MarkActivity_list extends Activity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    private SharedPreferences sp;
    /**
     * The "id" saved in the "passwordFile" preferences, or "" when none was saved; every list
     * request ends with it.
     */
    String Mid;
    XListView listView;
    AdapterESSC adapter;
    ImageButton back;
    /** The page parsed most recently, handed to the UI thread; only the UI thread changes list_total. */
    private List<Map<String, String>> list_increment = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> list_total = new ArrayList<Map<String, String>>();
    /**
     * "1" requests the first page. onLoadMore moves it to the last row's "timestmp" and onRefresh
     * and onResume reset it.
     */
    String timestamp = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), which looks up the list and back button in it.
        setContentView(R.layout.activity_mark);
        Loading.getdialog(MarkActivity_list.this);
        sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
        Mid = sp.getString("id", "");
        // No request is made here; the first fetch comes from onResume, which the platform calls
        // after onCreate.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads from the first page each time the screen comes back to the foreground,
        // including after the detail screen closes.
        timestamp = "1";
        getData();
    }

    /**
     * The adapter is set while list_total is still empty, so the list can be drawn before any
     * reply and runnable1 always has an adapter to notify.
     */
    public void init() {
        listView = (XListView) findViewById(R.id.listview_essc);
        adapter = new AdapterESSC();
        listView.setAdapter(adapter);
        back = (ImageButton) findViewById(R.id.denglu_quxiao);
        back.setOnClickListener(this);
        // 设置允许加载更多
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    /**
     * Called on the UI thread after each successful reply; both indicators are stopped, whichever
     * was running, and the header gets the current local time.
     */
    private void onLoad() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = sDateFormat.format(curDate);

        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(str);
    }

    /**
     * Full reload. It requests the page for the current timestamp, then posts "done" so that the
     * UI thread puts it in place of list_total and rebuilds the adapter, or "fail".
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The timestamp segment picks the page: "1" for the first, or a row's "timestmp"
                // for the next. It is read when the thread runs, so the value set just before
                // start() is used.
                String url = "http://campus-api.example/dshwcf/DshApp/GetMarketcheckList/" + timestamp + "/" + Mid;
                System.out.println("+====+===========数据==========" + url);
                String result = HttpUtil.sendGet(url);
                JSONObject obj;
                try {
                    // An empty reply (no connection) closes the loading dialog and fails, so the
                    // previous adapter stays in place.
                    if (result.equals("")) {
                        Loading.dismiss();
                    } else {
                        obj = new JSONObject(result);
                        String errcode = obj.getString("errcode");
                        // Only errcode "0" posts "done". Other codes and parse errors post "fail".
                        if (errcode != null && errcode.equals("0")) {
                            String data = obj.getString("datalist");
                            // list_increment is replaced before the message is sent, so the UI
                            // thread finds the new page there when it handles "done".
                            list_increment = ParseUtil.parseJsonstrToList(
                                    data, null);
                            Message msg = new Message();
                            msg.obj = "done";
                            myHandler.sendMessage(msg);
                            // Returning skips the "fail" message below, so each run sends one
                            // message.
                            return;
                        }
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
     * Requests the next page and posts "done1" so the UI thread appends it to list_total and
     * notifies the existing adapter instead of replacing it, or "fail".
     */
    private void getMoreData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://campus-api.example/dshwcf/DshApp/GetMarketcheckList/" + timestamp + "/" + Mid;
                System.out.println("+====+===========数据==========" + url);
                String result = HttpUtil.sendGet(url);
                JSONObject obj;
                try {
                    // There is no empty-reply check here; an empty reply makes the JSONObject
                    // constructor throw, which also ends in "fail".
                    obj = new JSONObject(result);
                    String errcode = obj.getString("errcode");
                    if (errcode != null && errcode.equals("0")) {
                        String data = obj.getString("datalist");
                        // Only the new page is kept here; runnable1 puts it after the rows already
                        // shown.
                        list_increment = ParseUtil.parseJsonstrToList(data,
                                null);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.denglu_quxiao:
                // The back button closes the screen.
                this.finish();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        HashMap<String, String> map = (HashMap<String, String>) listView
                .getAdapter().getItem(position);
        // Only a row whose map has an "ID" key opens the detail screen, and the "panduan" extra
        // always carries the same fixed text.
        if (map != null && map.containsKey("ID")) {
            String ID = map.get("ID");
            Intent intent = new Intent();
            intent.setClass(MarkActivity_list.this,
                    ErShouShiChang_XX.class);
            intent.putExtra("ID", ID);
            intent.putExtra("panduan", "panduan");
            startActivity(intent);
        }

    }

    /**
     * Reads list_total directly and keeps no copy, so each change to that list needs
     * notifyDataSetChanged or a new adapter, as the two runnables do.
     */
    public class AdapterESSC extends BaseAdapter {

        private SimpleDateFormat sdf = null;
        private DisplayImageOptions options;

        public AdapterESSC() {
            // The same pattern is used to parse UpdateTime and to format it back, so the shown
            // time is in this pattern.
            sdf = new SimpleDateFormat("yy-MM-dd HH:ss");
            // RGB_565 keeps no alpha and uses two bytes per pixel instead of four, halving bitmap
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

            // A new row inflates the layout and stores its views in a viewHolder tag; a recycled
            // row reuses that holder, so each view below has to be set again or it shows the
            // earlier row's value.
            if (convertView == null) {
                vh = new viewHolder();
                convertView = LayoutInflater.from(MarkActivity_list.this)
                        .inflate(R.layout.ydhq_main_essc_item, null);
                vh.iv = (ImageView) convertView.findViewById(R.id.iv_essc);
                vh.Title = (TextView) convertView
                        .findViewById(R.id.essc_item_title);
                vh.UpdateTime = (TextView) convertView
                        .findViewById(R.id.essc_item_time);
                vh.Price = (TextView) convertView.findViewById(R.id.essc_item_price);
                vh.Price_dw = (TextView) convertView.findViewById(R.id.essc_item_price_danwei);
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
            Date updateDate = null;
            try {
                // On a parse failure the exception is only printed and the time view keeps the
                // text it already had.
                updateDate = sdf.parse(map.get("UpdateTime"));
                vh.UpdateTime.setText(sdf.format(updateDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The click count view is hidden on every row.
            vh.Clicks.setVisibility(View.GONE);
            vh.UserName.setText(map.get("UserName"));
            // A price is shown only when it is present, non-empty and not the literal text "null".
            // Otherwise both are emptied, so a recycled row keeps no earlier price and "元".
            if (map.get("Price") != null && !map.get("Price").equals("") && !map.get("Price").equals("null")) {
                vh.Price.setText(map.get("Price"));
                vh.Price_dw.setText("元");
            } else {
                vh.Price.setText("");
                vh.Price_dw.setText("");
            }

            return convertView;

        }

        /**
         * Holds the row's views so a recycled row skips the findViewById lookups.
         */
        class viewHolder {
            private ImageView iv;
            private TextView Title, UpdateTime, Price, Price_dw, Clicks, UserName;

        }

    }

    /**
     * Built on the main thread, so handling runs on the UI thread. "done" rebuilds the list,
     * "done1" refreshes it and "fail" stops the loading and says so.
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
                ToastUtil.show(MarkActivity_list.this, "网络不给力...");
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The loading dialog is closed here on the UI thread once a page is ready.
            Loading.dismiss();
            // Clearing first makes a reload show only the fresh page: 20 rows shown and a 10-row
            // reply leaves 10.
            list_total.clear();
            list_total.addAll(list_increment);
            // A new adapter takes the place of the one from init(); it reads the same list_total.
            adapter = new AdapterESSC();
            listView.setAdapter(adapter);
            onLoad();
        }
    };

    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            Loading.dismiss();
            // Appending keeps earlier pages: 20 rows plus a 10-row page gives 30, and the next
            // onLoadMore reads row 29's "timestmp".
            list_total.addAll(list_increment);
            // The adapter exists from init().
            adapter.notifyDataSetChanged();
            onLoad();
        }
    };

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

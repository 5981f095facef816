/*
 * Shows the restaurant list and the user's avatar. Each time the fragment resumes, it reads the
 * login state and avatar from shared preferences and fetches the list from the server again.
 * RestaurantAdapter draws each row and decides whether the restaurant is open or resting. It does
 * this by comparing the current time with three meal windows, and it stores a "buxiuxi"/"xiuxi"
 * flag for that row in panduanxiuxi. When a logged-in user taps a row, its id, name, phone, fees
 * and stored flag go to LD_DianCai. Otherwise the tap opens the login screen.
 */
package com.bravara.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravara.main.dating.dc.LD_DianCai;
import com.bravara.main.dating.dc.flippingloading.FlippingLoadingDialog;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.StringUtils;
import com.bravara.utils.ToastUtil;
import com.bravara.utils.hu.cache.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.view.CircleImageView;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class YDHQ_Main_Dt extends Fragment {
    private ListView listView;
    private View v;
    private ArrayList<HashMap<String, String>> noticeData = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the "buxiuxi"/"xiuxi" flag of each row, by position, as the row was last drawn. It is
     * refilled when a new list arrives, and the item click reads it by row position.
     */
    private ArrayList<String> panduanxiuxi = new ArrayList<String>();
    /**
     * Member id read from the "passwordFile" preferences while logged in, and used to build the
     * avatar URL.
     */
    private String MID;
    private RestaurantAdapter adapter;
    /**
     * The parsed list is the same instance handed to the adapter, so ctData.get(position) in the
     * click handler is the row that was tapped.
     */
    private List<Map<String, String>> ctData = new ArrayList<Map<String, String>>();
    private String xiuxima = "";
    /**
     * The loading dialog now on screen, replaced on every list request.
     */
    private FlippingLoadingDialog fld;
    private ImageLoader mImageLoader;
    /**
     * Shared by the avatar and every row picture; the touxiang drawable is shown while loading,
     * for an empty URI and on failure.
     */
    private DisplayImageOptions options;
    private CircleImageView iv_user;
    private SharedPreferences sp;
    /**
     * "true" means logged in; both click listeners branch on it, and it is set in onResume before
     * the user can tap anything.
     */
    private String loginState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化ImageLoader
        mImageLoader = new ImageLoader(getActivity());
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, at the cost of alpha; images
        // are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.touxiang)
                .showImageForEmptyUri(R.drawable.touxiang).showImageOnFail(R.drawable.touxiang).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Needs iv_user from onCreateView, which is why it runs from onResume. When the user is not
     * logged in, an empty URI is passed so the placeholder replaces any earlier avatar.
     */
    private void loadPersonelInfo() {
        sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        loginState = sp.getString("loginState", "");
        System.out.println("返回时的登录状态：" + loginState);
        if (loginState != null && loginState.equals("true")) {
            MID = sp.getString("MID", "");
            // For MID "42" the avatar path ends in "UserAvatar/42_big.jpg".
            String url_head = "http://catering.example/pc/UserAvatar/" + MID
                    + "_big.jpg";
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(url_head, iv_user, options);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage("", iv_user, options);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the fragment machinery attaches the returned view.
        v = inflater.inflate(R.layout.ydhq_main_dt, null);
        listView = (ListView) v.findViewById(R.id.canting_listview);
        iv_user = (CircleImageView) v.findViewById(R.id.dt_tx);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        iv_user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (loginState.equals("true")) {
                    Intent intent = new Intent(getActivity(),
                            YDHQ_Personel.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            YDHQ_Login.class);
                    startActivity(intent);
                }
            }
        });
        // Clicks are handled only for logged-in users; everyone else is sent to YDHQ_Login.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (loginState.equals("true")) {
                    // getItem returns the map from ctData at this position.
                    Map<String, String> map = (Map<String, String>) listView
                            .getAdapter().getItem(position);
                    String _ctid = StringUtils.avoidMapNotContainArg(map, "_id");
                    // An empty id leaves the click with no effect.
                    if (!_ctid.equals("")) {
                        Intent intent = new Intent();
                        intent.putExtra("_ctid", _ctid);
                        intent.putExtra("type", "1");
                        // Holds "" if this row has not been drawn since the current list arrived,
                        // because entries are set only in getView.
                        intent.putExtra("xiuxima", panduanxiuxi.get(position));
                        // Phone and fee values come straight from the row map; a missing key puts
                        // a null extra into the intent.
                        intent.putExtra("dianhua", ctData.get(position).get(
                                "_ctphone"));
                        intent.putExtra("peisongfei", ctData.get(position).get(
                                "<CT_Psf>k__BackingField"));
                        intent.putExtra("qisongjia", ctData.get(position).get(
                                "<CT_Qsj>k__BackingField"));
                        intent.putExtra("miansongjia", ctData.get(position).get(
                                "<CT_Msj>k__BackingField"));
                        intent.putExtra("_ctname", StringUtils.avoidMapNotContainArg(map, "_ctname"));
                        intent.setClass(getActivity(), LD_DianCai.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(),
                            YDHQ_Login.class);
                    startActivity(intent);
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both steps run on every resume, so returning from login or the personal page refreshes
        // the avatar and the list.
        loadPersonelInfo();
        getRestaurantList();
    }

    /**
     * Each call closes the previous loading dialog, then creates and shows a new one.
     */
    public void getRestaurantList() {
        // Prevents a second dialog stacking on top when a new request starts before the previous
        // one finished.
        if (fld != null) {
            fld.dismiss();
        }
        fld = new FlippingLoadingDialog(getActivity(),
                "正在加载，请稍后...");
        fld.show();
        String url = "http://catering.example/cyfw/cyfwWcf/GetCtxxList/1";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                // Decoded with the platform default charset.
                String result = new String(responseBody);
                try {
                    // Any parsing or adapter error is caught below: the dialog closes and a "load
                    // failed" toast appears.
                    ctData = ParseUtil.parseJsonstrToList(result, null);
                    // Refilled with one entry per row of the new list before its adapter is set;
                    // each row writes its flag at its own position.
                    panduanxiuxi.clear();
                    panduanxiuxi.addAll(Collections.nCopies(ctData.size(), ""));
                    // A new adapter is built for every successful response rather than updating
                    // the old one.
                    adapter = new RestaurantAdapter(getActivity(), ctData);
                    listView.setAdapter(adapter);
                    fld.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    fld.dismiss();
                    ToastUtil.show("加载失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // On failure the dialog closes and the error is logged; the previously set
                // adapter, if any, stays in place.
                fld.dismiss();
                System.out.println("获取餐厅列表报异常：" + error.toString());
            }
        });
    }

    /**
     * Adapter over the parsed restaurant maps. As a side effect of drawing, it writes the
     * open/rest flag of each row into the fragment's panduanxiuxi.
     */
    class RestaurantAdapter extends BaseAdapter {
        private Context mContext;
        private List<Map<String, String>> mData;

        public RestaurantAdapter(Context context, List<Map<String, String>> data) {
            this.mContext = context;
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> map = mData.get(position);
            Holder h;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // Holder supplies its views.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.dc_leixingxuanze_item, null);
                h = new Holder();
                h.tv_ctmc = (TextView) convertView
                        .findViewById(R.id.dc_lxxz_item_ctname);
                h.tv_yytime = (TextView) convertView
                        .findViewById(R.id.dc_lxxz_item_time);
                h.image = (ImageView) convertView.findViewById(R.id.dc_lxxz_item_image);
                h.tv_isRest = (TextView) convertView.findViewById(R.id.tv_isRest);
                h.cantingdizhi = (TextView) convertView.findViewById(R.id.cantingdizhi);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }
            // FIT_XY stretches the picture to the view bounds, ignoring aspect ratio.
            h.image.setScaleType(ImageView.ScaleType.FIT_XY);
            // The picture path from "_ctpic" is appended to the server root.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(
                            "http://catering.example/" + StringUtils.avoidMapNotContainArg(map, "_ctpic"),
                            h.image, options);

            h.tv_ctmc.setText(StringUtils.avoidMapNotContainArg(map, "_ctname"));
            h.tv_yytime.setText(StringUtils.avoidMapNotContainArg(map, "_ctyysj"));
            // Displays the three meal windows as "start-end|start-end|start-end", for example
            // "7:00-9:00|11:00-13:30|17:00-20:00".
            h.tv_yytime.setText(map.get("<CT_ACSD>k__BackingField") + "-"
                    + map.get("<CT_ACED>k__BackingField") + "|"
                    + map.get("<CT_BCSD>k__BackingField")
                    + "-"
                    + map.get("<CT_BCED>k__BackingField")
                    + "|"
                    + map.get("<CT_CCSD>k__BackingField")
                    + "-"
                    + map.get("<CT_CCED>k__BackingField"));
            h.cantingdizhi.setText("地址：" + map.get("_ctaddress"));
            // Builds the current local time as a zero-padded "HH:mm" string, so 9:05 becomes
            // "09:05".
            Date nowTime = new Date();
            String xiaoshi = nowTime.getHours() + "";
            String fenzhong = nowTime.getMinutes() + "";
            if (xiaoshi.trim().length() < 2) {
                xiaoshi = ("0" + xiaoshi).trim();
            }
            if (fenzhong.trim().length() < 2) {
                fenzhong = ("0" + fenzhong).trim();
            }
            String time = xiaoshi + ":" + fenzhong;
            // Each window bound shorter than five characters gets a leading zero, for example
            // "7:30" becomes "07:30". This keeps every value in fixed-width HH:mm so that string
            // comparison follows clock order.
            String zaokaishi, zaojieshu, zhongkaishi, zhongjieshu, wankaishi, wanjieshu;
            // 早餐开始
            if (map.get("<CT_ACSD>k__BackingField")
                    .length() < 5) {
                zaokaishi = "0" + map.get("<CT_ACSD>k__BackingField");
            } else {
                zaokaishi = map.get("<CT_ACSD>k__BackingField");
            }
            // 早餐结束
            if (map.get("<CT_ACED>k__BackingField")
                    .length() < 5) {
                zaojieshu = "0" + map.get("<CT_ACED>k__BackingField");
            } else {
                zaojieshu = map.get("<CT_ACED>k__BackingField");
            }
            // 中餐开始
            if (map.get("<CT_BCSD>k__BackingField")
                    .length() < 5) {
                zhongkaishi = "0" + map.get("<CT_BCSD>k__BackingField");
            } else {
                zhongkaishi = map.get("<CT_BCSD>k__BackingField");
            }
            // 中餐结束
            if (map.get("<CT_BCED>k__BackingField")
                    .length() < 5) {
                zhongjieshu = "0" + map.get("<CT_BCED>k__BackingField");
            } else {
                zhongjieshu = map.get("<CT_BCED>k__BackingField");
            }
            // 晚餐开始
            if (map.get("<CT_CCSD>k__BackingField")
                    .length() < 5) {
                wankaishi = "0" + map.get("<CT_CCSD>k__BackingField");
            } else {
                wankaishi = map.get("<CT_CCSD>k__BackingField");
            }
            // 晚餐结束
            if (map.get("<CT_CCED>k__BackingField")
                    .length() < 5) {
                wanjieshu = "0" + map.get("<CT_CCED>k__BackingField");
            } else {
                wanjieshu = map.get("<CT_CCED>k__BackingField");
            }

            System.out.println("+++++++++++++++++++++=" + zaokaishi);
            System.out.println("+++++++++++++++++++++=" + zaojieshu);
            System.out.println("+++++++++++++++++++++=" + zhongkaishi);
            System.out.println("+++++++++++++++++++++=" + zhongjieshu);
            System.out.println("+++++++++++++++++++++=" + wankaishi);
            System.out.println("+++++++++++++++++++++=" + wanjieshu);
            System.out.println("+++++++++++++++++++++="
                    + time.compareTo(zaokaishi));
            System.out.println("+++++++++++++++++++++="
                    + time.compareTo(zaojieshu));
            System.out.println("+++++++++++++++++++++=" + time);

            // Bounds are inclusive. Windows are tried in the order breakfast, lunch, dinner.
            // Example: at "12:05" with breakfast "07:00"-"09:00", "12:05" > "09:00" fails; with
            // lunch "11:00"-"13:30", both checks pass and the row shows as open.
            if (time.compareTo(zaokaishi) >= 0
                    && time.compareTo(zaojieshu) <= 0) {
                System.out.println("=================有进来吗？======");
                h.tv_isRest.setText("接受预定");
                h.tv_isRest.setTextColor(mContext.getResources().getColor(
                        R.color.orange));
                h.tv_isRest.setBackgroundResource(R.drawable.spinner_kaiye);
                // Stored at the row's own position so a click on this row reads the flag computed
                // when it was drawn.
                panduanxiuxi.set(position, "buxiuxi");
                xiuxima = "buxiuxi";
            } else {
                if (time.compareTo(zhongkaishi) >= 0
                        && time.compareTo(zhongjieshu) <= 0) {
                    h.tv_isRest.setText("接受预定");
                    h.tv_isRest.setTextColor(mContext.getResources().getColor(
                            R.color.orange));
                    h.tv_isRest.setBackgroundResource(R.drawable.spinner_kaiye);
                    panduanxiuxi.set(position, "buxiuxi");
                    xiuxima = "buxiuxi";
                } else {
                    if (time.compareTo(wankaishi) >= 0
                            && time.compareTo(wanjieshu) <= 0) {
                        h.tv_isRest.setText("接受预定");
                        h.tv_isRest.setTextColor(mContext.getResources()
                                .getColor(R.color.orange));
                        h.tv_isRest
                                .setBackgroundResource(R.drawable.spinner_kaiye);
                        panduanxiuxi.set(position, "buxiuxi");
                        xiuxima = "buxiuxi";
                    } else {
                        // Reached only when the time lies outside all three windows; the row gets
                        // the grey resting style and the "xiuxi" flag.
                        h.tv_isRest.setText("休息中");
                        h.tv_isRest.setTextColor(mContext.getResources()
                                .getColor(R.color.huise));
                        h.tv_isRest.setBackgroundResource(R.drawable.spinner);
                        panduanxiuxi.set(position, "xiuxi");
                        xiuxima = "xiuxi";
                    }
                }
            }

            return convertView;
        }

    }

    /**
     * Caches a row's child views in its tag so findViewById runs only when a row is first
     * inflated.
     */
    class Holder {
        private TextView tv_ctmc;// 餐厅名
        private TextView tv_yytime;// 营业时间
        private ImageView image;// 餐厅图片
        private TextView tv_isRest;// 是否休息
        private TextView cantingdizhi;// 地址
    }


}

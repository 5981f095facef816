/*
 * Builds the platform home screen: a fragment that shows the signed-in user's avatar, shows badges
 * with pending counts fetched from web services, and sends each tapped entry to a module activity.
 * initArgs reads the login state and section flags from the "passwordFile" shared preferences, and
 * everything else depends on those values. onCreateView binds the views, loads the avatar, fires
 * eight asynchronous count requests and registers click listeners. onResume rereads the
 * preferences, shows or hides three sections and repeats both loads, so the badges refresh
 * whenever the fragment resumes. Each response handler writes only its own badge, and onClick
 * sends every tap to the login screen unless loginState is exactly "true".
 */
package com.bravara.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravara.main.dating.dc.DC_ConfigActivity;
import com.bravara.main.dating.dc.DC_Manage_RestauntList;
import com.bravara.main.dating.dc.LD_YuDing_slList;
import com.bravara.main.dating.dc.PaisongliangActivity;
import com.bravara.main.dating.dc.dc_baobiao.Activity_baobiao;
import com.bravara.main.dating.essc.YDHQ_ESSC;
import com.bravara.main.dating.fwjd.YDHQ_FWJD;
import com.bravara.main.dating.swzl.YDHQ_SWZL;
import com.bravara.main.pingtai.fwdt.LostActivity;
import com.bravara.main.pingtai.fwdt.MarkActivity_list;
import com.bravara.main.pingtai.fwjd.PT_FWJD_FWSL_shouli;
import com.bravara.main.pingtai.fwjd.fltj.PT_FWJD_FLTJ;
import com.bravara.main.pingtai.fwjd.fwsl.PT_FWJD_FWSL;
import com.bravara.main.pingtai.fwjd.tjph.PT_FWJD_TJPH;
import com.bravara.main.pingtai.fwjd.tzgl.PT_FWJD_TZGL;
import com.bravara.main.pingtai.wxfw.PT_WXFW_DataQuery;
import com.bravara.main.pingtai.wxfw.wxhf.PT_WXFW_HuiFang;
import com.bravara.main.pingtai.wxfw.wxqd.PT_WXFW_QianDao;
import com.bravara.main.pingtai.wxfw.wxsl.PT_WXFW_WXSL;
import com.bravara.main.pingtai.wxfw.wxtj.PT_WXFW_Ranking;
import com.bravara.main.pingtai.wxfw.wxwc.PT_WXFW_WanCheng;
import com.bravara.main.pingtai.wxfw.wxwg.PT_WXFW_WanGong;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import library.view.CircleImageView;

import org.apache.http.Header;

/**
 * 平台首页
 *
 */
public class YDHQ_Main_Pt extends Fragment implements View.OnClickListener{
    /**
     * Clickable entries bound in initView and registered in addListener, where this fragment is
     * set as their click listener. enterModule picks the screen from the view id alone, so a field
     * name has no effect on where a tap leads.
     */
    private TextView
            yingyee, paisongren, dc_sysConfig,            
            jd,
            jd_fwsl,
            jd_zxft,
            jd_rmft,
            jd_djph,
            jd_dwxl,
            jd_fwlx,
            wx,
            wx_wxsl,
            wx_wxwg,
            wx_wxpm,
            wx_wxtj,
            wx_sjcx,
            wx_set,
            dc,
            dc_dcgl,
            dc_ctdl,
            dc_cp,
            ds,
            ds_ddgl,
            ds_qrsh,
            ds_spgl,
            ds_cxtj,
            ds_yhgl,
            ds_xtpz,
    mark_shenhe,lost_shenhe,//二手市场、失物招领审核
    guanli_ershoushichang, guanli_shiwuzhaoling;//管理
    /**
     * Shows the avatar loaded in loadPersonelInfo. It is also a click target that opens the
     * personal screen once the user is logged in.
     */
    private CircleImageView civ_pingtai_tx;
    /**
     * Section containers whose visibility onResume sets from the preference flags. initView must
     * bind them before onResume runs.
     */
    LinearLayout baoxiu;
    LinearLayout dingcan;
    /**
     * Count badges. Each one is made visible only when its service returns a positive number, and
     * it is hidden whenever the user is logged out.
     */
    private TextView shouli_num;
    TextView num_shouli_dingcan, num_shouli_mark,num_shouli_lost;
    /**
     * Assigned in initArgs and null until then. It is reacquired on every initArgs call.
     */
    private SharedPreferences sp;
    /**
     * getString is called with a "" default, so loginState is never null after initArgs. Both
     * fields are read fresh from the preferences rather than cached across logins.
     */
    private String loginState,mid;    
    /**
     * Built in onCreate. The fragment lifecycle calls onCreate before onCreateView, so the options
     * exist before loadPersonelInfo first uses them.
     */
    private DisplayImageOptions options;

    LinearLayout dingshui,fuwujiandu;
    String panduan="";
    /**
     * Section flags from the preferences. onResume compares each one with a fixed string, so a
     * missing key, which reads as "", always hides its section.
     */
    String bx="";
    String fwjd="";
    String m_dingshui="";
    //服务监督模块的控件
    private TextView tv_fwsl_count;
    //维修服务模块的控件
    private TextView tv_wxsl_count;
    private TextView tv_wwc_count;
    private TextView tv_wwg_count;

    /**
     * The request URLs are rebuilt from the current member id on every logged-in getNetData call,
     * so a change of user is picked up on the next refresh.
     */
    private String url_fwjd;//服务监督未受理帖子的接口url
    private String url_wxfw_dsl;//报修未受理的数量
    private String url_wxfw_wwc;//报修未完成的数量
    private String url_wxfw_wwg;//报修未完工的数量
    /**
     * Holds a different URL for each of the four request methods that use it. Each client.get
     * reads the value at the moment of the call, which is why those calls must stay in order.
     */
    private String uri_shouli;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same default avatar drawable covers loading, an empty URI and a failed load, so the
        // circle is never blank. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and
        // caching in memory and on disk avoids refetching on every resume.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.touxiang)
                .showImageForEmptyUri(R.drawable.touxiang)
                .showImageOnFail(R.drawable.touxiang)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Rereads the preferences so that values written while the fragment was paused take effect
        // before the flags are checked below.
        initArgs();
        // Only the exact string "8" shows this section; any other value, including a missing one,
        // hides it. The other two flags work the same way with "3" and "4".
        if (m_dingshui.equals("8")){
            dingshui.setVisibility(View.VISIBLE);
        } else {
            dingshui.setVisibility(View.GONE);
        }

        if (bx.equals("3")){
            baoxiu.setVisibility(View.VISIBLE);
        } else {
            baoxiu.setVisibility(View.GONE);
        }
        if (fwjd.equals("4")){
            fuwujiandu.setVisibility(View.VISIBLE);
        } else {
        	fuwujiandu.setVisibility(View.GONE);
        }
        // Repeats the avatar load and all count requests on every resume, so the badges reflect
        // the server state each time the screen returns to the foreground.
        loadPersonelInfo();
        getNetData();
    }
    
    /**
     * Shows the remote avatar for a logged-in user, or else the bundled default image.
     */
    private void loadPersonelInfo() {
        if (loginState != null && loginState.equals("true")) {
            mid = sp.getString("MID", "");
            // The avatar URL is a fixed base followed by the member id and the suffix "_big.jpg".
            // For example, MID "1024" gives a path ending "1024_big.jpg".
            String url_head = "http://service.campus.example/pc/UserAvatar/" + mid + "_big.jpg";
            ImageLoader.getInstance().displayImage(url_head, civ_pingtai_tx, options);
        }else{
        	// Resetting to the default image when logged out keeps an earlier user's avatar from
        	// staying on screen.
        	civ_pingtai_tx.setImageResource(R.drawable.touxiang);
        }
    }

    /**
     * Holds the rows parsed from the reply-count response in getshouli_dingcan. The field is
     * cleared before each request and replaced when a response is parsed.
     */
    private List<Map<String, String>> list_increment = new ArrayList<Map<String, String>>();

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout params are not applied
        // against a container.
        View v = inflater.inflate(R.layout.ydhq_pingtai, null);
        // The order matters here. initArgs supplies sp and loginState, initView binds every view
        // that the next three calls dereference, and listeners are attached last.
        initArgs();
        initView(v);
        loadPersonelInfo();
        getNetData();        
        addListener();
        return v;
    }

    
    private void initArgs() {
        // Opens the private preferences file that holds the login data. The same name must be used
        // wherever these keys are written.
        sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        loginState = sp.getString("loginState", "");
        panduan= sp.getString("panduan", "");
        bx = sp.getString("baoxiu", "");
        m_dingshui  = sp.getString("dingshui", "");
        fwjd = sp.getString("fuwujiandu", "");

    }

    /**
     * Each field must already be bound by initView; a null field here throws NullPointerException.
     * All entries share this fragment's onClick.
     */
    private void addListener() {
        yingyee.setOnClickListener(this);
        paisongren.setOnClickListener(this);
        dc_sysConfig.setOnClickListener(this);

        civ_pingtai_tx.setOnClickListener(this);
        
        jd.setOnClickListener(this);
        jd_fwsl.setOnClickListener(this);
        jd_zxft.setOnClickListener(this);
        jd_rmft.setOnClickListener(this);
        jd_djph.setOnClickListener(this);
        jd_dwxl.setOnClickListener(this);
        jd_fwlx.setOnClickListener(this);

        wx.setOnClickListener(this);
        wx_wxsl.setOnClickListener(this);
        wx_wxwg.setOnClickListener(this);
        wx_wxpm.setOnClickListener(this);
        wx_wxtj.setOnClickListener(this);
        wx_sjcx.setOnClickListener(this);
        wx_set.setOnClickListener(this);

        dc.setOnClickListener(this);
        dc_dcgl .setOnClickListener(this);
        dc_ctdl .setOnClickListener(this);
        dc_cp .setOnClickListener(this);

        ds.setOnClickListener(this);
        ds_ddgl .setOnClickListener(this);
        ds_cxtj .setOnClickListener(this);
        ds_qrsh.setOnClickListener(this);
        ds_spgl .setOnClickListener(this);
        ds_xtpz.setOnClickListener(this);
        ds_yhgl .setOnClickListener(this);
        mark_shenhe.setOnClickListener(this);
        lost_shenhe.setOnClickListener(this);
        guanli_ershoushichang.setOnClickListener(this);
        guanli_shiwuzhaoling.setOnClickListener(this);
    }

    /**
     * Binds every field to its view in the inflated layout. The layout must contain each id, or
     * the later calls on that field fail.
     */
    private void initView(View v) {
    	num_shouli_dingcan = (TextView)v.findViewById(R.id.num_shouli_dingcan);
        num_shouli_lost = (TextView)v.findViewById(R.id.num_shouli_lost);
        num_shouli_mark = (TextView)v.findViewById(R.id.num_shouli_mark);
        shouli_num = (TextView)v.findViewById(R.id.shouli_num);
        yingyee = (TextView) v.findViewById(R.id.yingyee);
        paisongren = (TextView) v.findViewById(R.id.paisongren);
        dc_sysConfig = (TextView)v.findViewById(R.id.dc_sys_config);

        civ_pingtai_tx = (CircleImageView)v.findViewById(R.id.civ_pingtai_tx);
        dingcan = (LinearLayout) v.findViewById(R.id.dingcan);
        dingshui = (LinearLayout) v.findViewById(R.id.dingshui);
        // Prints the flag values read by initArgs, which onCreateView calls just before this
        // method.
        System.out.println("============="+"判断" + "========="+ panduan);
        System.out.println("============="+"判断" + "========="+ bx);
        System.out.println("============="+"判断" + "========="+ fwjd);

        fuwujiandu =  (LinearLayout) v.findViewById(R.id.fuwujiandu) ;
        baoxiu = (LinearLayout) v.findViewById(R.id.baoxiu);
        jd = (TextView) v.findViewById(R.id.tv_pingtai_jd);
        jd_fwsl = (TextView) v.findViewById(R.id.tv_pingtai_jd_fwsl);
        tv_fwsl_count = (TextView)v.findViewById(R.id.pingtai_fwsl_count);
        jd_zxft = (TextView) v.findViewById(R.id.tv_pingtai_jd_zxft);
        jd_rmft = (TextView) v.findViewById(R.id.tv_pingtai_jd_rmft);
        jd_djph = (TextView) v.findViewById(R.id.tv_pingtai_jd_djph);
        jd_dwxl = (TextView) v.findViewById(R.id.tv_pingtai_jd_dwhfxlpm);
        jd_fwlx = (TextView) v.findViewById(R.id.tv_pingtai_jd_fwlxpm);

        wx = (TextView) v.findViewById(R.id.tv_pingtai_wx);
        wx_wxsl = (TextView) v.findViewById(R.id.tv_pingtai_wx_wxsl);
        tv_wxsl_count = (TextView)v.findViewById(R.id.pingtai_wxsl_count);
        tv_wwc_count = (TextView)v.findViewById(R.id.pingtai_wwc_count);
        tv_wwg_count = (TextView)v.findViewById(R.id.pingtai_wwg_count);
        wx_wxwg = (TextView) v.findViewById(R.id.tv_pingtai_wx_wxwg);
        wx_wxpm = (TextView) v.findViewById(R.id.tv_pingtai_wx_wxpm);
        wx_wxtj = (TextView) v.findViewById(R.id.tv_pingtai_wx_wxtj);
        wx_sjcx = (TextView) v.findViewById(R.id.tv_pingtai_wx_sjcx);
        wx_set = (TextView) v.findViewById(R.id.tv_pingtai_wx_set);

        dc = (TextView) v.findViewById(R.id.tv_pingtai_dc);
        dc_dcgl = (TextView) v.findViewById(R.id.tv_pingtai_dc_dcgl);
        dc_ctdl = (TextView) v.findViewById(R.id.tv_pingtai_dc_ctgl);
        dc_cp = (TextView) v.findViewById(R.id.tv_pingtai_dc_cpgl);

        ds = (TextView) v.findViewById(R.id.tv_pingtai_ds);
        ds_ddgl = (TextView) v.findViewById(R.id.tv_pingtai_ds_ddgl);
        ds_qrsh = (TextView) v.findViewById(R.id.tv_pingtai_ds_qrsh);
        ds_spgl = (TextView) v.findViewById(R.id.tv_pingtai_ds_spgl);
        ds_cxtj = (TextView) v.findViewById(R.id.tv_pingtai_ds_cxtj);
        ds_yhgl = (TextView) v.findViewById(R.id.tv_pingtai_ds_yhgl);
        ds_xtpz = (TextView) v.findViewById(R.id.tv_pingtai_ds_xtpz);
        mark_shenhe = (TextView) v.findViewById(R.id.ershoushichang_shenhe);
        lost_shenhe = (TextView) v.findViewById(R.id.shiwuzhaoling);
        guanli_ershoushichang = (TextView) v.findViewById(R.id.ershoushichang_guanli);
        guanli_shiwuzhaoling = (TextView) v.findViewById(R.id.shiwuguanli);
    }
    
    /**
     * When logged in, builds the eight request URLs from MID and fires all requests at once on one
     * client. Responses may arrive in any order, and each updates only its own badge. When logged
     * out, it hides every badge instead.
     */
    private void getNetData() {
        if (loginState != null && loginState.equals("true")) {
            mid = sp.getString("MID", "");
            url_fwjd = "http://service.campus.example/sspwcf/SspService/getNotAcceptCount/" + mid;
            url_wxfw_dsl = "http://service.campus.example/rspwcf/RspService/getslcount/sl/" + mid;
            url_wxfw_wwc = "http://service.campus.example/rspwcf/RspService/wgwccount/" + mid;
            url_wxfw_wwg = "http://service.campus.example/rspwcf/RspService/wxwgcount/" + mid;
            uri_shouli = "http://service.campus.example/sspwcf/SspService/getNotCheckCount/" + mid;
            // loopj handlers deliver their callbacks on the thread that created them, which is the
            // UI thread here. This is what lets the handlers below set views directly.
            AsyncHttpClient client = new AsyncHttpClient();
            getFWJDNotAccept(client);
            getWXFWNotAccept(client);
            getWXFWNotWanCheng(client);
            getWXFWNotWanGong(client);
            // getshouli must run before the next three calls, because each of them overwrites
            // uri_shouli with its own URL before issuing its request.
            getshouli(client);
            getshouli_mark(client);
            getshouli_lost(client);
            getshouli_dingcan(client);
        } else {
            // Hides all eight badges when logged out, so counts from an earlier session are not
            // left visible.
            tv_fwsl_count.setVisibility(View.GONE);
            tv_wxsl_count.setVisibility(View.GONE);
            tv_wwc_count.setVisibility(View.GONE);
            tv_wwg_count.setVisibility(View.GONE);
            shouli_num.setVisibility(View.GONE);
            num_shouli_mark.setVisibility(View.GONE);
            num_shouli_lost.setVisibility(View.GONE);
            num_shouli_dingcan.setVisibility(View.GONE);
        }
    }
    
    /**
     * Requests the service-supervision count. The body is expected to be a plain integer; for
     * example, "5" shows the badge with "5" and "0" hides it. onFailure does nothing, so after an
     * error the badge keeps its previous state.
     */
    private void getFWJDNotAccept(AsyncHttpClient client) {
        client.get(url_fwjd, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String(byte[]) decodes the body with the platform default charset.
                String result = new String(responseBody);
                System.out.println("未受理帖子数量：" + result);
                // Integer.parseInt throws NumberFormatException when the body is not a plain
                // integer, such as text with whitespace or a JSON wrapper.
                if (Integer.parseInt(result) > 0) {
                    tv_fwsl_count.setVisibility(View.VISIBLE);
                    tv_fwsl_count.setText(result);
                } else {
                    tv_fwsl_count.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    /**
     * Uses the uri_shouli value set in getNetData, which is captured before the later methods
     * reassign the field. A positive count shows the shouli_num badge.
     */
    private void getshouli(AsyncHttpClient client) {
        client.get(uri_shouli, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                System.out.println("未受理帖子数量：" + result);
                if (Integer.parseInt(result) > 0) {
                    shouli_num.setVisibility(View.VISIBLE);
                    shouli_num.setText(result);
                } else {
                	shouli_num.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    /**
     * Differs from getshouli_lost only in the path segment, 1 here and 0 there, and in the badge
     * it updates.
     */
    private void getshouli_mark(AsyncHttpClient client) {
    	uri_shouli = "http://service.campus.example/dshwcf/DshApp/getCheckcount/1/" + mid;
        client.get(uri_shouli, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                System.out.println("未受理帖子数量：" + result);
                if (Integer.parseInt(result) > 0) {
                	num_shouli_mark.setVisibility(View.VISIBLE);
                	num_shouli_mark.setText(result);
                } else {
                	num_shouli_mark.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    /**
     * Same flow as getshouli_mark, but with path segment 0 and the num_shouli_lost badge.
     */
    private void getshouli_lost(AsyncHttpClient client) {
    	uri_shouli = "http://service.campus.example/dshwcf/DshApp/getCheckcount/0/" + mid;
        client.get(uri_shouli, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                System.out.println("未受理帖子数量：" + result);
                if (Integer.parseInt(result) > 0) {
                	num_shouli_lost.setVisibility(View.VISIBLE);
                	num_shouli_lost.setText(result);
                } else {
                	num_shouli_lost.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    /**
     * Unlike the other count requests, this one parses a JSON list. It shows a text label taken
     * from a matching row, not a number.
     */
    private void getshouli_dingcan(AsyncHttpClient client) {
    	// Clearing the list first means that if parsing later fails, the size check sees an empty
    	// list and hides the badge.
    	list_increment.clear();
    	uri_shouli = "http://service.campus.example/cyfw/cyfwWcf/GetMyReplyCount/" + mid;
        client.get(uri_shouli, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                System.out.println("未受理帖子数量：" + result);
                try {
					// If parsing throws, the exception is only printed and list_increment keeps
					// its cleared contents.
					list_increment = ParseUtil.parseJsonstrToList(result, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
                boolean found = false;
                String timeName = "";
                if (list_increment.size()>0){
                	// The loop does not stop at the first match, so the last row with TimeID "1"
                	// wins. For example, the rows
                	// [{TimeID:"1",TimeName:"A"},{TimeID:"1",TimeName:"B"}] show "B".
                	for (int i = 0; i < list_increment.size(); i++) {
                        // Each row must contain a TimeID key, because calling toString on a
                        // missing value throws NullPointerException.
                        if (list_increment.get(i).get("TimeID").toString().equals("1")){
                        	found = true;
                        	timeName = list_increment.get(i).get("TimeName").toString();;
                        }
					}
                	if (found){
                		num_shouli_dingcan.setVisibility(View.VISIBLE);
                		num_shouli_dingcan.setText(timeName);
                	}else{
                		num_shouli_dingcan.setVisibility(View.GONE);
                	}
                	
                }else{
                	num_shouli_dingcan.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    /**
     * Requests the count of repair orders not yet accepted. It uses the same integer-body rule as
     * getFWJDNotAccept and updates the tv_wxsl_count badge.
     */
    private void getWXFWNotAccept(AsyncHttpClient client) {
        client.get(url_wxfw_dsl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                System.out.println("未受理维修单数量：" + result);
                if (Integer.parseInt(result) > 0) {
                    tv_wxsl_count.setVisibility(View.VISIBLE);
                    tv_wxsl_count.setText(result);

                } else {
                    tv_wxsl_count.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    /**
     * Requests the count of unfinished repair orders. A positive value shows tv_wwc_count, and a
     * failure leaves the badge unchanged.
     */
    private void getWXFWNotWanCheng(AsyncHttpClient client) {
        client.get(url_wxfw_wwc, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                System.out.println("未完成维修单数量：" + result);
                if (Integer.parseInt(result) > 0) {
                    tv_wwc_count.setVisibility(View.VISIBLE);
                    tv_wwc_count.setText(result);

                } else {
                    tv_wwc_count.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    
    /**
     * Requests the count of repair orders not yet completed. A positive value shows tv_wwg_count,
     * and zero hides it.
     */
    private void getWXFWNotWanGong(AsyncHttpClient client) {
        client.get(url_wxfw_wwg, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                System.out.println("未完工维修单数量：" + result);
                if (Integer.parseInt(result) > 0) {
                    tv_wwg_count.setVisibility(View.VISIBLE);
                    tv_wwg_count.setText(result);
                } else {
                    tv_wwg_count.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }



    /**
     * The login check runs on every tap, so an entry that was visible before logout still leads to
     * the login screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // loginState comes from initArgs, so this relies on initArgs having run. Only the exact
        // string "true" counts as logged in.
        if (loginState.equals("true")) {
            enterModule(v.getId(), intent);

        } else {
            intent.setClass(getActivity(), YDHQ_Login.class);
            startActivity(intent);
        }

    }

    /**
     * Maps the view id of the tapped entry to the activity it opens, starting that activity in the
     * same step. A few entries only show a toast instead.
     */
    private void enterModule(int id, Intent intent) {
        switch (id) {
            // Tapping the avatar opens the personal information screen.
            case R.id.civ_pingtai_tx:
                intent.setClass(getActivity(), YDHQ_Personel.class);
                startActivity(intent);
                break;
            case R.id.tv_pingtai_jd:
                intent.setClass(getActivity(), YDHQ_FWJD.class);
                startActivity(intent);
                break;
            // This entry opens the acceptance screen. The mapping follows the view id, whatever
            // the field is named.
            case R.id.tv_pingtai_jd_dwhfxlpm:
                intent.setClass(getActivity(), PT_FWJD_FWSL_shouli.class);
                startActivity(intent);
                break;
            case R.id.tv_pingtai_jd_fwsl:
                intent.setClass(getActivity(), PT_FWJD_FWSL.class);
                startActivity(intent);
                break;

            case R.id.tv_pingtai_jd_rmft:
                intent.setClass(getActivity(), PT_FWJD_FLTJ.class);
                startActivity(intent);
                break;
            case R.id.tv_pingtai_jd_djph:
                intent.setClass(getActivity(), PT_FWJD_TJPH.class);
                startActivity(intent);
                break;
            case R.id.tv_pingtai_jd_zxft:
                intent.setClass(getActivity(), PT_FWJD_TZGL.class);
                startActivity(intent);
                break;
            // This entry opens no screen; it only shows a toast.
            case R.id.tv_pingtai_jd_fwlxpm:
                ToastUtil.show(getActivity(),"正在建设中。。。");
                break;
            case R.id.tv_pingtai_wx:
                intent.setClass(getActivity(), PT_WXFW_DataQuery.class);
                startActivity(intent);
                break;
            case R.id.tv_pingtai_wx_wxsl:
                intent.setClass(getActivity(), PT_WXFW_WXSL.class);
                startActivity(intent);
                break;
            case R.id.tv_pingtai_wx_wxwg:
                intent.setClass(getActivity(), PT_WXFW_QianDao.class);
                startActivity(intent);
                break;
            case R.id.tv_pingtai_wx_wxpm:
                intent.setClass(getActivity(), PT_WXFW_WanCheng.class);
                startActivity(intent);
                break;
            case R.id.tv_pingtai_wx_wxtj:
                intent.setClass(getActivity(), PT_WXFW_WanGong.class);
                startActivity(intent);
                break;

            case R.id.tv_pingtai_wx_sjcx:
                intent.setClass(getActivity(), PT_WXFW_HuiFang.class);
                startActivity(intent);
                break;

            case R.id.tv_pingtai_wx_set:
                intent.setClass(getActivity(), PT_WXFW_Ranking.class);
                startActivity(intent);
                break;
            // The platform heading shows a toast instead of starting an activity.
            case R.id.tv_pingtai_dc:
                ToastUtil.show(getActivity(),"订餐平台。。。");
                break;
            case R.id.tv_pingtai_dc_dcgl:
                Intent intent4 = new Intent(getActivity(), LD_YuDing_slList.class);
                startActivity(intent4);
                break;
            case R.id.tv_pingtai_dc_ctgl:
                Intent intent3 = new Intent(getActivity(), DC_Manage_RestauntList.class);
                // This branch and the next open the same restaurant list activity. They differ
                // only in the "panduan" extra, "caipin" here and "songcanren" below, which the
                // target reads to choose its mode.
                intent3.putExtra("panduan", "caipin");
                startActivity(intent3);
                break;
            case R.id.tv_pingtai_dc_cpgl:
                Intent intent2 = new Intent(getActivity(), DC_Manage_RestauntList.class);
                intent2.putExtra("panduan", "songcanren");
                startActivity(intent2);
                break;
            case R.id.yingyee:
                Intent intent6 = new Intent(getActivity(), Activity_baobiao.class);
                startActivity(intent6);
                break;
            case R.id.paisongren:
                Intent intent5 = new Intent(getActivity(), PaisongliangActivity.class);
                startActivity(intent5);
                break;
            case R.id.dc_sys_config:
                Intent config = new Intent(getActivity(), DC_ConfigActivity.class);
                startActivity(config);
                break;
            case R.id.ershoushichang_shenhe:
            	Intent markIntent = new Intent(getActivity(), MarkActivity_list.class);
                startActivity(markIntent);
                break;
            case R.id.ershoushichang_guanli:
            	Intent esscIntent = new Intent(getActivity(), YDHQ_ESSC.class);
            	// Passes a title in "biaoti" and the mode "guanli" in "panduan". The same
            	// "panduan" mode key is also used for the lost-and-found manager below.
            	esscIntent.putExtra("biaoti", "市场管理");
            	esscIntent.putExtra("panduan", "guanli");
                startActivity(esscIntent);
                break;
            case R.id.shiwuzhaoling:
            	Intent lostIntent = new Intent(getActivity(), LostActivity.class);
                startActivity(lostIntent);
                break;
            case R.id.shiwuguanli:
            	Intent swzlIntent = new Intent(getActivity(), YDHQ_SWZL.class);
            	swzlIntent.putExtra("panduan", "guanli");
                startActivity(swzlIntent);
                break;
            // A registered view whose id has no case here does nothing when tapped.
            default:
                break;
        }
    }


}

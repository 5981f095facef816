/*
 * Drives the "more" settings screen. It shows the avatar according to the stored login state, the
 * installed version name, and whether push tag and alias binding both succeeded. The avatar and
 * push status are read again on every resume. A single onClick, dispatched by view id, opens the
 * personal or login page, the about page, or a confirmation that clears the internal cache and the
 * image loader's disk and memory caches. Three entries only show a toast.
 */
package com.bravara.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravara.main.more.AboutActivity;
import com.bravara.utils.DataCleanManager;
import com.bravara.utils.ToastUtil;

import library.view.CircleImageView;

public class YDHQ_Main_More extends Fragment implements View.OnClickListener {
    private CircleImageView civ_more_tx;
    private TextView tv_more_gy, tv_more_jpush,
            tv_more_dqbb, tv_more_qchc, tv_more_jmfg, tv_more_cjwt,
            tv_more_yjfk;
    private DisplayImageOptions options;
    private SharedPreferences sp;
    private String loginState, mid;
    private String localVersion;
    private SharedPreferences sp_jpush;
    /**
     * Read from the "Jpush" preferences; each defaults to false when never written.
     */
    private boolean tagIsSuccess, aliasIsSuccess;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.touxiang)
                .showImageForEmptyUri(R.drawable.touxiang).showImageOnFail(R.drawable.touxiang).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Re-reads login and push state so that changes made on other screens show up. On first
     * display these also run once in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPersonelInfo();
        getJpushState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ydhq_more, null);
        initView(v);
        loadPersonelInfo();
        getAPPVersion();
        getJpushState();
        // 添加监听事件
        addListener();
        return v;
    }

    /**
     * Binding counts as successful only when both flags are true. The click listener is registered
     * only in the failure branch and is never removed afterwards.
     */
    private void getJpushState() {
        sp_jpush = getActivity().getSharedPreferences("Jpush", Context.MODE_PRIVATE);
        tagIsSuccess = sp_jpush.getBoolean("tagIsSuccess",
                false);
        aliasIsSuccess = sp_jpush.getBoolean("aliasIsSuccess",
                false);
        System.out.println("极光推送结果---------->>>>");
        System.out.println("tagIsSuccess===" + tagIsSuccess);
        System.out.println("aliasIsSuccess===" + aliasIsSuccess);

        if (tagIsSuccess && aliasIsSuccess) {
            tv_more_jpush.setText("已成功绑定推送服务");
        } else {
            tv_more_jpush.setText("推送服务绑定失败，点击重新绑定");
            tv_more_jpush.setOnClickListener(this);
        }
    }

    /**
     * When not logged in, an empty URI is passed so the placeholder replaces any earlier avatar.
     */
    private void loadPersonelInfo() {
        sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        loginState = sp.getString("loginState", "");
        if (loginState != null && loginState.equals("true")) {
            mid = sp.getString("MID", "");
            String url_head = "http://catering.example/pc/UserAvatar/" + mid
                    + "_big.jpg";
            ImageLoader.getInstance()
                    .displayImage(url_head, civ_more_tx, options);
        } else {
            ImageLoader.getInstance().displayImage("", civ_more_tx, options);
        }
    }

    /**
     * Shows the installed versionName with a "V" prefix, so "1.2" appears as "V1.2". If the
     * package lookup fails, the text keeps its layout default.
     */
    private void getAPPVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity()
                    .getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            localVersion = packageInfo.versionName;
            // 显示当前版本
            tv_more_dqbb.setText("V" + localVersion);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * tv_more_jpush is not registered here; getJpushState does that only when binding failed.
     */
    private void addListener() {
        civ_more_tx.setOnClickListener(this);
        tv_more_gy.setOnClickListener(this);
        tv_more_dqbb.setOnClickListener(this);
        tv_more_qchc.setOnClickListener(this);
        tv_more_jmfg.setOnClickListener(this);
        tv_more_cjwt.setOnClickListener(this);
        tv_more_yjfk.setOnClickListener(this);

    }

    /**
     * Must run before loadPersonelInfo, getAPPVersion and getJpushState, which all write into
     * these views.
     */
    private void initView(View v) {
        civ_more_tx = (CircleImageView) v.findViewById(R.id.civ_more_tx);
        tv_more_gy = (TextView) v.findViewById(R.id.tv_more_gy);
        tv_more_dqbb = (TextView) v.findViewById(R.id.tv_more_dqbb);
        tv_more_qchc = (TextView) v.findViewById(R.id.tv_more_qchc);
        tv_more_jmfg = (TextView) v.findViewById(R.id.tv_more_jmfg);
        tv_more_cjwt = (TextView) v.findViewById(R.id.tv_more_cjwt);
        tv_more_yjfk = (TextView) v.findViewById(R.id.tv_more_yjfk);
        tv_more_jpush = (TextView) v.findViewById(R.id.tv_more_jpush);
    }

    @Override
    public void onClick(View v) {
        // One intent is shared by every case; only the cases that navigate give it a target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.civ_more_tx:// 小头像
                // loginState comes from the latest loadPersonelInfo call.
                if (loginState.equals("true")) {
                    intent.setClass(getActivity(),
                            YDHQ_Personel.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), YDHQ_Login.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_more_gy:// 关于
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more_qchc:// 清除缓存
                // The cancel button has no listener, so it only closes the dialog; clearing
                // happens only on confirm.
                new AlertDialog.Builder(getActivity())
                        .setMessage("确定要清除缓存记录吗？")
                        .setTitle("温馨提示")
                        .setIcon(R.drawable.ic_dialog_info)
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Clears the app's internal cache as well as the image
                                        // loader's disk and memory caches, so avatars and pictures
                                        // are downloaded again on their next display.
                                        DataCleanManager
                                                .cleanInternalCache(getActivity());
                                        ImageLoader.getInstance()
                                                .clearDiscCache();
                                        ImageLoader.getInstance()
                                                .clearMemoryCache();
                                    }
                                }).setNegativeButton("取消", null)
                        .show();
                break;
            // These three entries only show a toast and open nothing.
            case R.id.tv_more_jmfg:// 界面风格
                ToastUtil.show(getActivity(), "界面风格。。。");
                break;
            case R.id.tv_more_cjwt:// 常见问题
                ToastUtil.show(getActivity(), "常见问题。。。");
                break;
            case R.id.tv_more_yjfk:// 意见反馈
                ToastUtil.show(getActivity(), "意见反馈。。。");
                break;
        }
    }

}

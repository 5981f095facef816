package com.bravara.main.pingtai.fwjd.fwsl;

import com.bravara.main.BaseActivity;

/**
 * 服务受理（待完成）
 */
public class PT_FWJD_FWSL extends BaseActivity {
}

package com.bravara.main.dating.dc;

import com.bravara.main.BaseActivity;

/**
 * 点菜（待完成）
 */
public class LD_DianCai extends BaseActivity {
}

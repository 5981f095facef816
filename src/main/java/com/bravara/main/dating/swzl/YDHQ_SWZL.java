package com.bravara.main.dating.swzl;

import com.bravara.main.BaseActivity;

/**
 * 失物招领（待完成）
 */
public class YDHQ_SWZL extends BaseActivity {
}

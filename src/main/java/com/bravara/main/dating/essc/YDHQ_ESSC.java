package com.bravara.main.dating.essc;

import com.bravara.main.BaseActivity;

/**
 * 二手市场（待完成）
 */
public class YDHQ_ESSC extends BaseActivity {
}

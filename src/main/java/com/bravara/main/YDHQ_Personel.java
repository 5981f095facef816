package com.bravara.main;

/**
 * 个人中心（待完成）
 */
public class YDHQ_Personel extends BaseActivity {
}

package com.bravara.main;

/**
 * 登录（待完成）
 */
public class YDHQ_Login extends BaseActivity {
}

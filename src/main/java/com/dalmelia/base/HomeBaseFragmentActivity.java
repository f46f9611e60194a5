package com.dalmelia.base;

/**
 * 首页、详情、下载管理等页面的基类
 */
public abstract class HomeBaseFragmentActivity extends BaseFragmentActivity {
}

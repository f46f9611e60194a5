package com.dalmelia.base;

/**
 * 搜索、分类、写评论页面的基类
 */
public abstract class MyBaseFragmentActivity extends BaseFragmentActivity {
}

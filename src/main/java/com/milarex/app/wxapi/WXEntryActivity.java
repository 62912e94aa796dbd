package com.milarex.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**微信登录接收回调页面
 */
public class WXEntryActivity extends AbsWXCallbackActivity { }

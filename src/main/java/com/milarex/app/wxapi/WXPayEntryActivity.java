package com.milarex.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**微信支付接收回调页面
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity { }

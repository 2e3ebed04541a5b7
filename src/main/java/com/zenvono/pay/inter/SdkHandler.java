/*
 * Single callback telling the current page that real-name verification has finished.
 */
package com.zenvono.pay.inter;

/**
 * 实名认证完成后通知当前页面
 */
public interface SdkHandler {

    void onRealNameVerified();
}

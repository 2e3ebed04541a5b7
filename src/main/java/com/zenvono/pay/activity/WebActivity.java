/*
 * Hosts a single WebView with JavaScript and DOM storage turned on, takes its title from the
 * intent, and loads either the html extra or the url extra through WebViewHelper. Three public
 * no-argument methods open the recharge, message and gift pages. Back first walks the page
 * history, and the WebView is stopped and destroyed when the activity goes away.
 */
package com.zenvono.pay.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.utils.NavigationUtil;
import com.zenvono.pay.utils.WebViewHelper;

/**
 * 网页页面：extra "url" 打开网页（zy://名称 调用本页同名的无参方法后关闭本页），
 * "html" 显示一段网页内容，"title" 为标题，"INVITE" 为邀请好友页
 */
public class WebActivity extends BaseActivity {

    public static final String TAG = "WebActivity";

    private WebView webView;

    /**
     * A non-empty title extra wins over the INVITE flag; with neither, null is returned.
     */
    @Override
    public String getAnfanTitle() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (getIntent().getBooleanExtra("INVITE", false)) {
            return PaySdkManager.getStringByName("af_uc_invite");
        }
        return null;
    }

    @Override
    public View onCreateView() {
        webView = (WebView) inflateViewByXML("activity_web");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的链接留在本页打开
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    protected void requestData() {
        // A non-empty html extra takes priority, so an intent carrying both html and url shows the
        // html.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("html"))) {
            WebViewHelper.loadHtmlFromIntent(this, webView);
        } else {
            WebViewHelper.loadPageFromIntentUrl(this, webView);
        }
    }

    /**
     * zy://go_charge 账号充值
     */
    public void go_charge() {
        NavigationUtil.openRecharge(this);
    }

    /**
     * zy://go_message 消息
     */
    public void go_message() {
        NavigationUtil.openMessage(this);
    }

    /**
     * zy://go_gift 礼包
     */
    public void go_gift() {
        NavigationUtil.openGift(this);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and the WebView destroyed before the base class runs its own
        // teardown.
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }
}

package com.zenvono.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.device.ConfigStore;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.activity.WebActivity;

import java.lang.reflect.Method;

public class WebViewHelper {

    public static void loadPageFromIntentUrl(Activity activity, WebView webView) {
        String url = activity.getIntent().getStringExtra("url");
        LogUtil.e(WebActivity.TAG, "url=====>" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 网络链接处理
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (PaySdkManager.getInstance().isLoggedIn()) {
                syncCookies(activity, url);
            }
            webView.loadUrl(url);
            return;
        }
        // 配置协议处理：调用 Activity 上同名的无参方法
        if (url.startsWith("zy://")) {
            String methodName = url.substring(url.lastIndexOf("/") + 1);
            try {
                Method method = activity.getClass().getMethod(methodName);
                method.invoke(activity);
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(WebActivity.TAG, String.valueOf(e.getMessage()));
                activity.finish();
            }
        }
    }

    public static void loadHtmlFromIntent(Activity activity, WebView webView) {
        String html = activity.getIntent().getStringExtra("html");
        LogUtil.e(WebActivity.TAG, "html=====>" + html);
        if (TextUtils.isEmpty(html)) {
            return;
        }
        // The base URL is null, so relative links in the html have no page address to resolve
        // against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * 同步cookies到 webview
     */
    public static void syncCookies(Context context, String url) {
        // 令牌只交给与 SDK 服务器(server_url)同协议、同主机的页面
        Uri server = Uri.parse(ConfigStore.getValue("server_url"));
        Uri page = Uri.parse(url);
        // Only scheme and host are compared with "server_url", so pages on the same host with a
        // different path or port still get the token. The login check is repeated here because
        // callers other than loadPageFromIntentUrl may call this directly.
        if (PaySdkManager.getInstance().isLoggedIn() && TextUtils.equals(server.getScheme(), page.getScheme())
                && TextUtils.equals(server.getHost(), page.getHost())) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session cookies are cleared before the token cookie is set, and this applies to all
            // sites, not only this url.
            cookieManager.removeSessionCookie();
            // The cookie is "token=" followed by the ApiClient's current token, and it is set for
            // the exact page url.
            String cookie = "token=" + ApiClient.getInstance().getToken();
            cookieManager.setCookie(url, cookie);
            CookieSyncManager.getInstance().sync();
        }
    }

}

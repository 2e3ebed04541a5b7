/*
 * Sends form-encoded POSTs to server_url plus a path on a shared thread pool and reports the
 * outcome through RequestCallback on the main thread. post merges the common app, channel, device
 * and token fields with the caller's params and counts the request as pending; the main-thread
 * delivery uncounts it. isIdle reads that count, so callers can wait until every result has been
 * delivered.
 */
package com.zenvono.commonapi.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.device.ConfigStore;
import com.zenvono.commonapi.device.DeviceUtil;
import com.zenvono.commonapi.device.GameConfig;
import com.zenvono.pay.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 表单POST请求: 在后台线程发出, 结果回到主线程。服务器地址取自配置文件的 server_url; 值为 null 的参数发空串
 */
public class ApiRequest {

    private static final String TAG = "ApiRequest";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger PENDING = new AtomicInteger();

    public static void post(Context context, String path, Map<String, String> params, final RequestCallback callback) {
        final Map<String, String> form = new HashMap<>();
        form.put("app_id", GameConfig.appId);
        form.put("channel_id", GameConfig.channelId);
        form.put("device_id", DeviceUtil.deviceId);
        form.put("token", ApiClient.getInstance().getToken());
        // Caller params go in last, so a caller key such as token replaces the common value.
        form.putAll(params);
        // The path is appended as is, so server_url must end with a slash for paths like
        // api/pay/methods.
        final String url = ConfigStore.getValue("server_url") + path;
        callback.beginOnNetWork();
        // Counted before the task is queued, so isIdle sees no gap between queuing and the worker
        // starting.
        PENDING.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(encode(form).getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    // Bodies of 4xx and 5xx replies come from the error stream; when there is
                    // none, the read throws and the call is reported as -1 with the exception
                    // message.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = read(in);
                } catch (Exception e) {
                    LogUtil.e(TAG, "request failed: " + url + " " + e);
                    code = -1;
                    body = String.valueOf(e.getMessage());
                }
                final int status = code;
                final String result = body;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only 200 counts as success; any other code, e.g. 204 or 404, goes to
                            // failedOnError with the body.
                            if (status == HttpURLConnection.HTTP_OK) {
                                callback.succeedOnResult(result);
                            } else {
                                callback.failedOnError(status, result);
                            }
                        } finally {
                            // Decremented in finally, so a callback that throws still leaves the
                            // count right.
                            PENDING.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /** 是否没有未完成的请求(启动程序和测试用它等待回调) */
    public static boolean isIdle() {
        return PENDING.get() == 0;
    }

    private static String encode(Map<String, String> form) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Field order follows the HashMap and is unspecified; URLEncoder turns a space into +,
            // so name=a b is sent as name=a+b.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        // Bytes are collected first and decoded once, so a UTF-8 character split across reads
        // stays whole.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

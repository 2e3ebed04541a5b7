/*
 * Loads settings from the assets properties file when init runs. A key that is missing gives an
 * empty string, as does any key before init or after a failed load.
 */
package com.zenvono.commonapi.device;

import android.content.Context;

import com.zenvono.pay.utils.LogUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * SDK 配置文件(assets/zenvono_sdk.properties): 服务器地址 server_url、平台 platform 等
 */
public class ConfigStore {

    private static final String FILE_NAME = "zenvono_sdk.properties";
    private static final Properties values = new Properties();

    public static void init(Context context) {
        try {
            InputStream in = context.getAssets().open(FILE_NAME);
            values.load(in);
            in.close();
        } catch (Exception e) {
            LogUtil.e("ConfigStore", "read " + FILE_NAME + " failed: " + e);
        }
    }

    public static String getValue(String key) {
        return values.getProperty(key, "");
    }
}

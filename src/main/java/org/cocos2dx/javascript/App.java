/*
 * At process start, initialises the pay SDK and then SdkService with the application, in that
 * order.
 */
package org.cocos2dx.javascript;

import android.app.Application;

import com.zenvono.pay.ZenvoNoSDK;

import org.cocos2dx.service.SdkService;

/**
 * 游戏的 Application: 启动时初始化SDK
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZenvoNoSDK.init(this);
        SdkService.getInstance().initWithApplication(this);
    }
}

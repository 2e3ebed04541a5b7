/*
 * The game's Cocos2d-x activity. After the engine's own setup, it hands itself to SdkService for
 * activity-level initialisation.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.service.SdkService;

/**
 * 游戏主界面(启动页): 创建时把自己交给 SdkService, 由它初始化SDK
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkService.getInstance().initWithActivity(this);
    }
}

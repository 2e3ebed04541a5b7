/*
 * Requests the runtime permissions passed in the "permissions" extra. On the result it either
 * completes SDK init on the game activity saved in PaySdkManager or reports init failure to the
 * listener, and in both cases it closes itself.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenvono.commonapi.device.DeviceUtil;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 申请 "permissions" 中的权限; 同意后继续 PaySdkManager.initSdk 余下的初始化, 拒绝则初始化失败
 */
public class CheckPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 1001 is not checked when the result arrives.
        requestPermissions(getIntent().getStringArrayExtra("permissions"), 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 取消申请时 grantResults 为空, 按拒绝处理
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        LogUtil.e("ZenvoNoPaySDK", "Permission granted:" + granted);
        PaySdkManager manager = PaySdkManager.getInstance();
        if (granted) {
            // initSdk 保存的游戏页面, 初始化在它上面继续
            Activity gameActivity = manager.getCurrentActivity();
            // Init runs on the saved game activity rather than on this one, which finishes right
            // after.
            DeviceUtil.init(gameActivity);
            SdkConfig.init(gameActivity);
            manager.finishInit(gameActivity, manager.getListener());
        } else {
            manager.getListener().onInitFailure(getString(ResourceUtil.getStringId(this, "missing_sd_permssion")));
        }
        finish();
    }
}

package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenvono.commonapi.device.DeviceUtil;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 申请 "permissions" 中的权限; 同意后继续 PaySdkManager.initSdk 余下的初始化, 拒绝则初始化失败
 */
public class CheckPermissionActivity extends Activity {

    private static final int REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions == null || permissions.length == 0 || allGranted(permissions)) {
            onPermissionResult(true);
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // 取消申请时 grantResults 为空, 按拒绝处理
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        onPermissionResult(granted);
    }

    private void onPermissionResult(boolean granted) {
        PaySdkManager manager = PaySdkManager.getInstance();
        ZenvoNoSDKListener listener = manager.getListener();
        // initSdk 保存的游戏页面, 初始化在它上面继续
        Activity gameActivity = manager.getCurrentActivity() != null ? manager.getCurrentActivity() : this;
        LogUtil.e("ZenvoNoPaySDK", "Permission granted:" + granted);
        if (granted) {
            DeviceUtil.init(gameActivity);
            SdkConfig.init(gameActivity);
            manager.finishInit(gameActivity, listener);
        } else if (listener != null) {
            listener.onInitFailure(getString(ResourceUtil.getStringId(this, "missing_sd_permssion")));
        }
        finish();
    }
}

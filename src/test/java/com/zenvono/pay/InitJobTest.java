/*
 * Tests the start when storage permission is not yet held. CheckPermissionActivity asks for write
 * access, and the answer is fed back by hand through onRequestPermissionsResult. Granting
 * completes SDK init, fetches the config once and finishes the screen; refusing leaves init undone
 * and sends no config request.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.zenvono.commonapi.device.GameConfig;
import com.zenvono.pay.activity.CheckPermissionActivity;

import org.cocos2dx.service.SdkService;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Start and init, the storage permission asked through CheckPermissionActivity. */
public class InitJobTest extends SdkTestBase {

    /**
     * Returning false makes the base start without storage permission, so the permission screen
     * appears.
     */
    @Override
    protected boolean storageGranted() {
        return false;
    }

    /**
     * Opens the next started screen and checks that it asked for storage write. When granting, it
     * also grants the permission on the shadow app, then delivers a matching result and idles so
     * that init can follow.
     */
    private CheckPermissionActivity answerPermission(boolean grant) {
        CheckPermissionActivity screen = openNext(CheckPermissionActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (grant) {
            // Granted on the app too, so later permission checks also see it.
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
        return screen;
    }

    @Test
    public void grantedPermissionFinishesInit() {
        // The manifest id is already loaded, but init waits for the permission answer.
        assertEquals("1001", GameConfig.appId);
        assertFalse(SdkService.getInstance().isIsSdkInit());
        CheckPermissionActivity screen = answerPermission(true);
        assertTrue(SdkService.getInstance().isIsSdkInit());
        assertTrue(screen.isFinishing());
        assertEquals(1, server.state.requestsTo("api/sdk/config").size());
    }

    @Test
    public void refusedPermissionLeavesSdkUninitialised() {
        answerPermission(false);
        assertFalse(SdkService.getInstance().isIsSdkInit());
        assertTrue(server.state.requestsTo("api/sdk/config").isEmpty());
    }
}

/*
 * Covers the back and exit prompts. doBcak shows a LogoutDialog that cancel closes. doExit's
 * dialog, confirmed with ok, calls the listener's onLogout, finishes the open user center and
 * hides the float ball.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.dialog.LogoutDialog;

import org.cocos2dx.service.SdkService;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** Exit through LogoutDialog (a recording listener in place of the game's, whose onLogout ends the JVM). */
public class ExitJobTest extends SdkTestBase {

    @Test
    public void backAsksAndExitConfirmedLogsOut() {
        login();
        // Swaps in the recorder so that onLogout lands in calls.
        PaySdkManager.getInstance().setListener(recorder());
        SdkService.getInstance().doBcak();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogoutDialog && dialog.isShowing());
        click(dialog, "btn_confirm_cancel");
        assertFalse(dialog.isShowing());
        SdkService.getInstance().showUserCenter();
        // Kept so the test can check that confirming exit finishes this screen.
        UserCenterActivity center = openNext(UserCenterActivity.class);
        SdkService.getInstance().doExit();
        click(ShadowDialog.getLatestDialog(), "btn_confirm_ok");
        assertEquals("[onLogout]", calls.toString());
        assertTrue(center.isFinishing());
        assertFalse(PaySdkManager.floatBallShown);
    }
}

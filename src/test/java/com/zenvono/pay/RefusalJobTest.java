/*
 * Triggers server refusals during real flows. A refusal of the role report shows the forced-exit
 * dialog with the freeze text, logs the user out and hides the float ball, and confirming sends
 * the game a logout event. A refusal of the pay methods request while opening the user center
 * shows the real-name dialog first. Confirming it opens the verify dialog, whose submit stores the
 * id number on the server, closes the dialog and updates the center's label.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.dialog.ForcedExitDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.dialog.VerifyDialog;

import org.cocos2dx.service.SdkService;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Server refusals: 101 forces an exit, 110 asks for real-name verification. */
public class RefusalJobTest extends SdkTestBase {

    @Test
    public void frozenAccountForcesExitThenAccountChange() throws Exception {
        login();
        // From here on, requests to report_role are answered with code 101.
        server.state.refusals.put("api/user/report_role", 101);
        RoleReportJobTest.submit("loginGameRole", "{roleId:'r1',roleName:'Ann',roleLevel:3,zoneId:'z1',zoneName:'Zone 1'}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForcedExitDialog);
        assertEquals(PaySdkManager.getStringByName("account_freeze"), text(dialog, "tv_msg"));
        // The refusal alone, before any click, has already logged out and hidden the float ball.
        assertFalse(ZenvoNoSDK.isLogin() || PaySdkManager.floatBallShown);
        click(dialog, "anfan_btn_confirm");
        assertTrue(scripts().contains("jsbHelper.event.emit('cbLogout',{\"state\":\"1\"});"));
    }

    @Test
    public void realNameRequiredLeadsToVerification() throws Exception {
        login();
        server.state.refusals.put("api/pay/methods", 110);
        SdkService.getInstance().showUserCenter();
        UserCenterActivity center = openNext(UserCenterActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        click(ShadowDialog.getLatestDialog(), "btn_confirm_ok");
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify instanceof VerifyDialog);
        ((EditText) view(verify, "et_real_name")).setText("Li Lei");
        ((EditText) view(verify, "et_id_number")).setText("110101199003074514");
        // Refusals are cleared before submitting, so the verify request itself is answered
        // normally.
        server.state.refusals.clear();
        click(verify, "btn_verify_submit");
        assertEquals("110101199003074514", serverUser().getString("id_number"));
        assertFalse(verify.isShowing());
        assertEquals(PaySdkManager.getStringByName("already_real_name"), text(center, "tv_name_condition"));
    }
}

/*
 * Checks the change-account button. Confirming its dialog marks the saved account offline, hides
 * the ball, ends the login, finishes the center and emits cbLogout. The next login is then a new
 * tourist rather than the saved account.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.database.AccountManager;

import org.cocos2dx.service.SdkService;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Change account from the user center. */
public class LogoutJobTest extends SdkTestBase {

    @Test
    public void changeButtonLogsOutAndNextLoginIsTourist() throws Exception {
        login();
        savedAccount();
        login();
        SdkService.getInstance().showUserCenter();
        UserCenterActivity center = openNext(UserCenterActivity.class);
        click(center, "bt_change_user");
        click(ShadowDialog.getLatestDialog(), "btn_confirm_ok");
        // The account at index 0 now has online state 0.
        assertEquals(0, AccountManager.getInstance(app()).getUsers().get(0).getOnlineState());
        assertFalse(PaySdkManager.floatBallShown || ZenvoNoSDK.isLogin());
        assertTrue(center.isFinishing());
        assertTrue(scripts().contains("jsbHelper.event.emit('cbLogout',{\"state\":\"1\"});"));
        login();
        assertEquals(2, server.state.requestsTo("api/user/tourist_login").size());
        // A new uid, 10003, rather than the saved account's.
        assertEquals("10003", ZenvoNoSDK.getOpenId());
    }
}

/*
 * Checks that doSwitchLogin after a login opens LoginUseTokenActivity showing the current user's
 * name, and that its login button posts the saved token to token_login, passes a successful
 * cbLogin with the same uid to the script, and closes the screen.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.entity.UserInfo;

import org.cocos2dx.service.SdkService;
import org.junit.Test;

/** Log in again through LoginUseTokenActivity. */
public class SwitchLoginJobTest extends SdkTestBase {

    @Test
    public void switchLoginLogsTheCurrentUserInAgain() {
        login();
        UserInfo user = PaySdkManager.getInstance().getCurrentUser();
        SdkService.getInstance().doSwitchLogin();
        LoginUseTokenActivity screen = openNext(LoginUseTokenActivity.class);
        assertEquals(user.getUserName(), text(screen, "tv_token_account"));
        click(screen, "btn_token_login");
        assertEquals(user.getToken(), server.state.requestsTo("api/user/token_login").get(0).optString("login_token"));
        // State "1" must carry the user id of the earlier login.
        assertTrue(lastScript().contains("cbLogin',{\"state\":\"1\",\"uid\":\"" + user.getUserId()));
        assertTrue(screen.isFinishing());
    }
}

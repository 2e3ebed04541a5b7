/*
 * Feeds raw bodies straight into a ResponseHandler built on the game activity and records which
 * callback fired as one string. Code 1 with data passes the data on, and other codes pass their
 * message. Bodies that do not parse, or that lack data, fail with code 0. Codes 101, 102 and 110
 * fail and also open their dialogs.
 */
package com.zenvono.pay;

import static com.zenvono.pay.PaySdkManager.getStringByName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvono.pay.dialog.ForcedExitDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.response.ResponseHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** ResponseHandler: what the answer's code gives the caller. */
public class ResponseRulesTest extends SdkTestBase {

    private String got;

    /**
     * Each call overwrites got, so the return value reflects this body only. The bodies use single
     * quotes and bare keys, which org.json's lenient parser accepts.
     */
    private String answer(String body) {
        new ResponseHandler(game) {
            public void beginOnNetWork() {
            }

            public void succeedOnResponse(int code, String text) {
                got = code + " " + text;
            }

            public void failedOnError(int code, String text) {
                got = "failed " + code + " " + text;
            }
        }.succeedOnResult(body);
        return got;
    }

    private static String forcedExitText() {
        assertTrue(ShadowDialog.getLatestDialog() instanceof ForcedExitDialog);
        return text(ShadowDialog.getLatestDialog(), "tv_msg");
    }

    @Test
    public void codeOneGivesDataOthersTheirMessage() {
        // The data object comes back as JSON text.
        assertEquals("1 {\"a\":2}", answer("{code:1,msg:'ok',data:{a:2}}"));
        assertEquals("5 nope", answer("{code:5,msg:'nope',data:'x'}"));
        // A body that is not JSON, and a code 1 body without data, both fail with code 0 and the
        // JSON error text.
        assertEquals("failed 0 " + getStringByName("af_json_error"), answer("<html>"));
        assertEquals("failed 0 " + getStringByName("af_json_error"), answer("{code:1,msg:'ok'}"));
    }

    @Test
    public void refusalsOpenTheirDialogs() {
        assertEquals("failed 101 " + getStringByName("af_account_frost"), answer("{code:101,msg:'',data:''}"));
        assertEquals(getStringByName("account_freeze"), forcedExitText());
        // Code 102 with an empty msg fails with empty text, while the dialog shows the session
        // timeout text. A non-empty msg such as bye is shown in the dialog instead.
        assertEquals("failed 102 ", answer("{code:102,msg:'',data:''}"));
        assertEquals(getStringByName("session_time_out"), forcedExitText());
        answer("{code:102,msg:'bye',data:''}");
        assertEquals("bye", forcedExitText());
        assertEquals("failed 110 " + getStringByName("pay_fail_real_name_tip"), answer("{code:110,msg:'',data:''}"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RealNameDialog && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog(), "btn_confirm_cancel");
    }
}

/*
 * Covers notices after login and the update prompt at launch. Notices are built as JSON for the
 * test server's list, and their dialogs are clicked to see which screen opens and with which url.
 * AppUtil.shouldShowNotice is called directly to check each show rule. The update test serves an
 * APK and follows the dialog's download to the install intent, then offers a second update from an
 * address the server does not serve and expects the dialog to close.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.commonapi.device.ConfigStore;
import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

/** Notices after login, the notice show rules; the update prompt. */
public class NoticeUpdateJobTest extends SdkTestBase {

    /**
     * URL of a file on the test server's files route.
     */
    private static String served(String name) {
        return ConfigStore.getValue("server_url") + "files/" + name;
    }

    /**
     * As the first test shows, type 1 shows in a dialog with a confirm button, type 2 as a
     * picture, and type 3 opens its url in WebActivity. Title, content and url are derived from
     * the id.
     */
    private static JSONObject notice(String id, int type, int rule, String action) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("show_rule", rule).put("title", "T" + id)
                .put("content", "<p>" + id + "</p>").put("url", "http://127.0.0.1/n" + id)
                .put("image_url", served("n.png")).put("action", action);
    }

    /**
     * Clicks a dialog child by its id name, then runs the main looper so the click handler takes
     * effect.
     */
    private static void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceUtil.getViewId(app(), id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Class name and url extra of the next started intent; a missing extra prints as null.
     */
    private static String started() {
        Intent intent = nextStarted();
        return intent.getComponent().getClassName() + " " + intent.getStringExtra("url");
    }

    @Test
    public void textWebAndPictureNotices() throws Exception {
        server.state.notices.add(notice("1", 1, 1, "zy://go_charge"));
        server.state.notices.add(notice("2", 3, 0, ""));
        login();
        click(ShadowDialog.getLatestDialog(), "anfan_btn_confirm");
        assertEquals(RechargeActivity.class.getName() + " null", started());
        // On the next login notice 1 is not shown again, and web notice 2 opens its url directly.
        login();
        assertEquals(WebActivity.class.getName() + " http://127.0.0.1/n2", started());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.state.files.put("n.png", png.toByteArray());
        // With the picture now served, the list holds text notice 3 and picture notice 4.
        server.state.notices.clear();
        server.state.notices.add(notice("3", 1, 0, ""));
        server.state.notices.add(notice("4", 2, 0, ""));
        login();
        // Back dismisses notice 3. The picture notice then shows as a LoadingDialog, and clicking
        // its image opens url n4.
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog(), "iv_main");
        assertEquals(WebActivity.class.getName() + " http://127.0.0.1/n4", started());
    }

    @Test
    public void showRuleCountsTheLatestNotice() {
        String shown = "";
        // Each entry is id, uid, show rule. Traced results: notice 1 with rule 2 gives y, y, n;
        // notice 2 with rule 1 gives y, n; notice 3 with rule 0 gives y, n.
        for (String notice : "1,1001,2 1,1001,2 1,1001,2 2,1001,1 2,1001,1 3,1001,0 3,1001,0".split(" ")) {
            shown += AppUtil.shouldShowNotice(game, notice) ? "y" : "n";
        }
        assertEquals("yynynyn", shown);
    }

    @Test
    public void updateDownloadsAndAsksToInstall() throws Exception {
        byte[] apk = new byte[200000];
        server.state.files.put("game-2.apk", apk);
        // Offers the served 200000-byte APK as update 2.0, and the relaunch shows the prompt.
        server.state.setUpdate(served("game-2.apk"), "2.0", 2, false);
        relaunch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "btn_update");
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        ViewGroup content = dialog.findViewById(ResourceUtil.getViewId(app(), "ll_update_content"));
        // The progress bar and its label are the last two children of the content area; both read
        // 100% when done, and the dialog is closed by the time install starts.
        assertEquals(100, ((ProgressBar) content.getChildAt(content.getChildCount() - 1)).getProgress());
        assertEquals("Downloading: 100%", ((TextView) content.getChildAt(content.getChildCount() - 2)).getText().toString());
        assertFalse(dialog.isShowing());
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.length, new File(install.getData().getPath()).length());

        // A download address that the test server does not serve; the prompt must still close
        // after the click.
        server.state.setUpdate("https://127.0.0.1:1/game-3.apk", "3.0", 3, true);
        relaunch();
        Dialog secure = ShadowDialog.getLatestDialog();
        click(secure, "btn_update");
        waitFor(() -> !secure.isShowing());
    }
}

/*
 * Drives GameListAdapter with one game whose icon and APK come from the test server. The row shows
 * the size and loads the icon; fl_down downloads the APK and starts an install intent; iv_del with
 * a confirmed dialog removes the file and restores the download text. The main looper is idled, or
 * the test waits, because layout, icon loading and the download finish later.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.commonapi.device.ConfigStore;
import com.zenvono.pay.adapter.GameListAdapter;
import com.zenvono.pay.entity.GameInfo;
import com.zenvono.pay.utils.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Games list. */
public class GameListJobTest extends SdkTestBase {

    @Test
    public void gameShownDownloadedInstalledAndDeleted() throws Exception {
        // Base URL of the test server's file route; entries put into server.state.files are served
        // under it.
        String files = ConfigStore.getValue("server_url") + "files/";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8x8 PNG, so the icon decodes into a drawable.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.state.files.put("dragon.png", png.toByteArray());
        // Its byte count is checked against the saved file after the download.
        server.state.files.put("dragon.apk", new byte[300000]);
        // Size 1572864 bytes is 1.5 times 1048576, so the row shows 1.50MB with two decimals.
        GameInfo dragon = GameInfo.fromJson(new JSONObject().put("id", "g1").put("name", "Dragon")
                .put("download_url", files + "dragon.apk").put("package_name", "com.example.dragon")
                .put("version_code", 3).put("icon", files + "dragon.png").put("size", 1572864));
        GameListAdapter adapter = new GameListAdapter(game);
        adapter.setGames(Collections.singletonList(dragon));
        ListView list = new ListView(game);
        list.setAdapter(adapter);
        game.setContentView(list);
        // Lays out the list so that getChildAt(0) returns the row.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("1.50MB", text(row, "gamenew_item_size"));
        ImageView icon = row.findViewById(ResourceUtil.getViewId(game, "gamenew_item_iv"));
        waitFor(() -> icon.getDrawable() != null);

        row.findViewById(ResourceUtil.getViewId(game, "fl_down")).performClick();
        // The install intent appears only when the download has finished, so the test polls for
        // it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(300000, apk.length());
        // Read again from the list, because ListView can rebind row views after the data changes.
        row = list.getChildAt(0);
        ProgressBar bar = row.findViewById(ResourceUtil.getViewId(game, "gamenew_item_bar"));
        assertEquals(100, bar.getProgress());

        row.findViewById(ResourceUtil.getViewId(game, "iv_del")).performClick();
        // Confirms the delete prompt with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        // With the file gone, the button shows the af_download text again.
        assertEquals(PaySdkManager.getStringByName("af_download"), text(list.getChildAt(0), "gamenew_item_download"));
    }

    /**
     * Reads the text of a row child found by its resource name.
     */
    private String text(View row, String id) {
        return ((TextView) row.findViewById(ResourceUtil.getViewId(game, id))).getText().toString();
    }
}

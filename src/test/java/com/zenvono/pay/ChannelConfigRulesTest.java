/*
 * Checks where the app id, key and channel come from. A helper writes a tiny APK whose zip comment
 * holds JSON, points the application's code path at it, starts AppActivity and reads GameConfig
 * back. A comment with all three keys wins; one missing a key or with a non-numeric id falls back
 * to the manifest values.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;

import com.zenvono.commonapi.device.GameConfig;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** PaySdkManager's app config: the channel JSON in the APK's comment, else the manifest's meta-data. */
public class ChannelConfigRulesTest extends SdkTestBase {

    /**
     * Writes an uncompressed zip with one dex entry and the given comment, then sets the base
     * context's mPackageInfo.mAppDir to that file so the app reads it as its APK. Returns appId,
     * appKey and channelId joined by spaces.
     */
    private String startWithApkComment(String comment) throws Exception {
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[2048]);
            zip.setComment(comment);
        }
        ReflectionHelpers.setField(ReflectionHelpers.getField(app().getBaseContext(), "mPackageInfo"), "mAppDir", apk.getPath());
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return GameConfig.appId + " " + GameConfig.appKey + " " + GameConfig.channelId;
    }

    @Test
    public void commentConfigUsedAndBadCommentFallsBackToMetaData() throws Exception {
        assertEquals("2048 k2 7", startWithApkComment("{\"AF_APPID\":2048,\"AF_APPKEY\":\"k2\",\"AF_CHANNELID\":7}"));
        // The second recorded config request must send the id taken from the comment as the string
        // app_id.
        assertEquals("2048", server.state.requestsTo("api/sdk/config").get(1).getString("app_id"));
        // With AF_APPKEY missing, the whole comment is dropped rather than merged, so the manifest
        // id 1001 replaces 4096 as well.
        assertEquals("1001 demo_app_key 1", startWithApkComment("{\"AF_APPID\":4096,\"AF_CHANNELID\":7}"));
        // A string id that is not a number also rejects the comment.
        assertEquals("1001 demo_app_key 1", startWithApkComment("{\"AF_APPID\":\"x\",\"AF_APPKEY\":\"k\",\"AF_CHANNELID\":7}"));
    }
}

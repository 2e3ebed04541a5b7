/*
 * Robolectric tests against the test server's ad config. After login the config's fields must land
 * in ConfigPrefs. Optional keys stored by an earlier login must survive a later config that lacks
 * them. AdsManager's stopTime must be set when the game activity stops and stay unchanged across
 * restart and resume.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvono.pay.ads.AdsManager;
import com.zenvono.pay.utils.ConfigPrefs;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Ad config; AdsManager's config parse. */
public class AdConfigJobTest extends SdkTestBase {

    private void serveAdConfig(boolean optional) throws Exception {
        JSONObject config = server.state.adConfig;
        // Each key's value is its own length, so start_inter is 11 and inter is 5, the numbers the
        // assertions expect.
        for (String key : "platform inter out_t start_inter out_inter sub_r sub_i no_sub_t start_inter_l".split(" ")) {
            config.put(key, key.length());
        }
        config.put("inter_list", new JSONArray().put("admob"));
        // org.json's put with a null value removes the key, so the non-optional config simply
        // lacks sw and cache_t.
        config.put("sw", optional ? new JSONObject().put("s1", 0).put("s2", 1) : null);
        config.put("cache_t", optional ? 120 : null);
    }

    private static String prefs(String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(ConfigPrefs.getInt(app(), key, -1)).append(' ');
        }
        // Produces the ints in order, each followed by a space (-1 if missing), then the stored
        // inter_list text.
        return text + ConfigPrefs.getString(app(), "inter_list", "");
    }

    private static long adTime(String name) {
        return ReflectionHelpers.<Long>getStaticField(AdsManager.class, name);
    }

    @Test
    public void adConfigStoredAndStopTimeKept() throws Exception {
        serveAdConfig(true);
        ActivityController<AppActivity> controller = relaunch();
        login();
        assertEquals(5, new JSONObject(ConfigPrefs.getString(app(), "ADrequest", "{}")).getInt("inter"));
        // 11 is the length of start_inter, 120 is cache_t, and 0 and 1 come from sw's s1 and s2.
        assertEquals("11 120 0 1 [\"admob\"]", prefs("start_inter", "cache_t", "sw_s1", "sw_s2"));
        long before = System.currentTimeMillis();
        controller.pause().stop();
        long stopped = adTime("stopTime");
        assertTrue(stopped >= before);
        controller.restart().resume();
        // Restart and resume must not overwrite stopTime, while resumeTime is set at or after it.
        assertEquals(stopped, adTime("stopTime"));
        assertTrue(adTime("resumeTime") >= stopped);
    }

    @Test
    public void laterConfigWithoutOptionalKeysKeepsThem() throws Exception {
        serveAdConfig(true);
        login();
        serveAdConfig(false);
        // Replaces the list with the plain string "[]", which is stored as it is.
        server.state.adConfig.put("inter_list", "[]");
        login();
        // cache_t and sw still read 120, 0 and 1 even though the second config left them out.
        assertEquals("11 120 0 1 []", prefs("start_inter", "cache_t", "sw_s1", "sw_s2"));
    }
}

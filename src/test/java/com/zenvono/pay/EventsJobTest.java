/*
 * Runs logins and game calls, then compares what the fake analytics libraries recorded. Firebase
 * events are reduced to a name plus one parameter, Facebook's log must equal Firebase's, and
 * Adjust records are reduced to a token plus the uid callback parameter.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.service.SdkService;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** CP, game and login events reach Firebase, Facebook and Adjust. */
public class EventsJobTest extends SdkTestBase {

    @Test
    public void eventsReachTheAnalytics() throws Exception {
        // Logs in twice with different users, so the expected lists hold events for uid 10001 and
        // then 10002.
        login();
        savedAccount();
        login();
        // Of these keys, only C1 and C66 show up in the Firebase list; C67, lowercase c2 and the
        // empty key add no Firebase event.
        for (String key : new String[]{"C1", "C66", "C67", "c2", ""}) {
            SdkService.getInstance().setCpEvent(new JSONObject().put("key", key));
        }
        ZenvoNoSDK.onEvent(game, "level_up", Collections.singletonMap("lv", "3"));
        List<String> firebase = new ArrayList<>();
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.loggedEvents) {
            // Names starting with "a" take their item_id; other names append lv, or nothing when
            // lv is absent.
            firebase.add(event.name + (event.name.startsWith("a") ? event.params.getString("item_id") : event.params.getString("lv", "")));
        }
        List<String> adjust = new ArrayList<>();
        for (AdjustEvent event : Adjust.trackedEvents) {
            adjust.add(event.eventToken + event.callbackParameters.getOrDefault("uid", ""));
        }
        assertEquals("[init_sdk, a410001, a210001, a110002, C1, C66, level_up3]", firebase.toString());
        assertEquals(FirebaseAnalytics.loggedEvents.toString(), AppEventsLogger.loggedEvents.toString());
        assertEquals("[0jqnt610001, olvisb10001, 1975hp10002, mgsuo3, o8o6do]", adjust.toString());
    }
}

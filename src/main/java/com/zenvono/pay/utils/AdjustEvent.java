/*
 * Loads name/value event pairs from the "adjustevent.json" asset once, when the class is first
 * initialized, and exposes them through the public static list. The static block reads the whole
 * asset through readAsset, then adds one instance per top-level JSON key, with the key's string
 * value as the event value. PaySdkManager's context must already be available when the class is
 * first used.
 */
package com.zenvono.pay.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zenvono.pay.PaySdkManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AdjustEvent {

    public static List<AdjustEvent> adjustEvents = new ArrayList<>();

    static {
        if (adjustEvents == null)
            adjustEvents = new ArrayList<>();
        adjustEvents.clear();
        String text = readAsset("adjustevent.json");
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject json = new JSONObject(text);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // If a JSONException stops the loop part-way through, the catch below only
                    // logs it, so the pairs added before the failure stay in the list.
                    String value = json.getString(key);
                    adjustEvents.add(new AdjustEvent(key, value));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String eventName;
    private String eventValue;

    AdjustEvent(String eventName, String eventValue) {
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    private static String readAsset(String assetFileName) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = PaySdkManager.getContext().getAssets();
            BufferedReader file = new BufferedReader(new InputStreamReader(am.open(assetFileName)));
            String line;
            while ((line = file.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with nothing between
                // them.
                sb.append(line);
            }
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any read error returns "", which the static block treats as having no events.
            return "";
        }
        return sb.toString();
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

}

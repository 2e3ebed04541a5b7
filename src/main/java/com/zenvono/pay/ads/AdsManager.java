/*
 * Fetches ad and subscription settings from the server, caches the raw reply with its time in
 * preferences, and parses it into static settings and preference values. It reports each stage to
 * a shared callback. It also records when the app stops and resumes, and on resume checks the
 * three ad networks for a ready interstitial once enough time has passed. All state is static.
 * requestAdConfig must succeed before the parsed values reflect the server, and onStop must record
 * a stop before onResumeInterstitial can measure elapsed time.
 */
package com.zenvono.pay.ads;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.zenvono.commonapi.ApiClient;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.PaySdkManager;
import com.zenvono.pay.entity.CpProductInfo;
import com.zenvono.pay.response.ResponseHandler;
import com.zenvono.pay.utils.ConfigPrefs;
import com.zenvono.pay.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsManager {

    private static String tag="AdsUtil";
    private static Application application;
    private static Activity activity;
    /**
     * Receives the network start, the product list and errors. Every use checks it for null, so if
     * it is unset these notifications are dropped.
     */
    static RequestCallback callback;
    private static int adTimeout=600;
    private static int adMode=1;
    private static int requestCount=0;
    private static int failCount=0;
    private static int showCount=0;
    private static int clickCount=0;
    /**
     * When set, the next onStop records no stop time. onStop clears it either way, so it covers a
     * single stop.
     */
    private static boolean skipNextStop;
    private static long resumeTime;
    /**
     * Wall-clock millis of the last counted stop. Zero means none is pending, and
     * onResumeInterstitial then skips the elapsed-time check.
     */
    private static long stopTime;
    private static int platform=1;
    /**
     * Seconds the app must stay away (server key "inter") before a resume counts. Zero turns stop
     * and resume timing off.
     */
    private static int interSeconds;
    private static int outInterval;
    private static int switchS1=1;
    private static int switchS2=1;
    private static int outTimeout=8;
    private static int subRetry=3;
    private static int noSubTimeout=3600;

    private static String adUrl="";
    private static String adPlaceholder="";
    private static int startInterLimit=1;
    private static int startInterCount;
    private static int subInterval=8;
    private static boolean wasStopped;


    /**
     * Asked for after login: the request goes through the application and the config is stored
     * in the preferences of the current activity.
     */
    public static void requestAdConfig(){
       application = (Application) PaySdkManager.getContext();
       activity = PaySdkManager.getInstance().getCurrentActivity();
       // Only a non-empty reply with optState 1 is cached and parsed. Any other success reply is
       // dropped without telling the callback.
       ApiClient.getInstance().requestAdConfig(application, new ResponseHandler(application) {
           @Override
           public void succeedOnResponse(int optState, String strResult) {
               if(!TextUtils.isEmpty(strResult) && optState==1){
                   // The raw reply and its save time are stored before parsing, so they stay
                   // stored even if parsing fails.
                   ConfigPrefs.saveString(activity,"ADrequest",strResult);
                   ConfigPrefs.saveLong(activity,"ADrequest_time",System.currentTimeMillis());
                   parseAdResponse(optState,strResult);
               }
           }

           @Override
           public void beginOnNetWork() {
               if(callback!=null){
                   callback.beginOnNetWork();
               }
           }

           @Override
           public void failedOnError(int errorCode, String strResult) {
               LogUtil.e(TAG,"callADrequest ---fail: "+strResult);
               if(callback!=null){
                   callback.failedOnError(errorCode,strResult);
               }
           }
       });
    }


    /**
     * getJSONObject, getString and getInt throw on a missing key, so any missing required key
     * jumps to the catch and reports a json error. Settings read before that key keep their new
     * values. Because succeedOnResult is sent before the ad settings are read, a missing ad key
     * means the callback gets both a success and an error.
     */
    private static void parseAdResponse(int optState,String strResult){
        List<CpProductInfo> cpProductInfos = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(strResult);
            if (optState==1){//success
                JSONObject orderList = jobj.getJSONObject("order_list");
                if (orderList!=null){
                    JSONArray orderArray = orderList.getJSONArray("list");
                    if (orderArray!=null && CpProductInfo.getFromJson(orderArray)!=null){
                        cpProductInfos.addAll(CpProductInfo.getFromJson(orderArray));
                    }
                }
                // The user counts as subscribed when any product's cp_product_id equals
                // PaySdkManager's extra info. For example, products [a, b] with extra info b give
                // true, and an empty list gives false.
                boolean is_subscribe = false;
                if (cpProductInfos.size() > 0) {
                    for(int i = 0; i < cpProductInfos.size(); ++i) {
                        if (cpProductInfos.get(i).getCp_product_id().equals(PaySdkManager.getInstance().getExtraInfo())) {
                            is_subscribe = true;
                        }
                    }
                }
                ConfigPrefs.saveBoolean(activity, "is_subscribe", is_subscribe);
                LogUtil.d(tag, "succeedOnResponse ---is_subscribe"+ConfigPrefs.getBoolean(activity,"is_subscribe",false));

                LogUtil.d(tag, "succeedOnResponse ---cpProductInfos"+cpProductInfos);
                if(callback != null){
                    callback.succeedOnResult(cpProductInfos);
                }
                //广告配置信息
                String inter_list = jobj.getString("inter_list");
                ConfigPrefs.saveString(activity, "inter_list", inter_list);

                // These keys are required. A missing one throws and skips everything after it.
                platform=jobj.getInt("platform");
                interSeconds =jobj.getInt("inter");
                outTimeout =jobj.getInt("out_t");

                // start_inter goes only to preferences, while out_inter goes only to the static
                // field.
                int start_inter=jobj.getInt("start_inter");
                outInterval =jobj.getInt("out_inter");
                ConfigPrefs.saveInt(activity,"start_inter",start_inter);
                LogUtil.d(tag, "succeedOnResponse ---start_inter:"+start_inter+";out_inter:"+ outInterval);

                subRetry =jobj.getInt("sub_r");
                subInterval =jobj.getInt("sub_i");
                noSubTimeout =jobj.getInt("no_sub_t");
                startInterLimit=jobj.getInt("start_inter_l");

                // Optional keys are checked with has first, so when a key is absent the earlier
                // stored value or default stays.
                if(jobj.has("cache_t")){
                    int cache_t=jobj.getInt("cache_t");
                    ConfigPrefs.saveInt(activity,"cache_t",cache_t);
                }

                // When present, sw must hold both s1 and s2. s1 is assigned before s2 is read, so
                // if s2 is missing switchS1 changes but neither value is saved.
                if(jobj.has("sw")){
                    JSONObject sw=jobj.optJSONObject("sw");
                    switchS1=sw.getInt("s1");
                    switchS2=sw.getInt("s2");
                    ConfigPrefs.saveInt(activity,"sw_s1",switchS1);
                    ConfigPrefs.saveInt(activity,"sw_s2",switchS2);
                }

                LogUtil.d(tag, "succeedOnResponse ---sw"+jobj.optJSONObject("sw"));
                LogUtil.d(tag, "succeedOnResponse ---s1:"+switchS1+",s2:"+switchS2);

                if(jobj.has("play_rules")){
                    String play_rules=jobj.getString("play_rules");
                    ConfigPrefs.saveString(activity,"play_rules",play_rules);
                }
                LogUtil.d(tag, "succeedOnResponse ---play_rules"+jobj.optJSONArray("play_rules"));
            } else{
                if(callback != null){
                    callback.failedOnError(0, PaySdkManager.getStringByName("af_json_error"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(callback != null){
                callback.failedOnError(0, PaySdkManager.getStringByName("af_json_error"));
            }
        }
    }


    /**
     * True as soon as any one of AdMob, Audience Network or IronSource reports a ready
     * interstitial.
     */
    public static boolean isInterstitialAvailable(Activity activity){
        boolean available=false;
        if(AdmobAds.getInstance().isInterstitialLoaded()
                || FacebookAds.getInstance().isInterstitialLoaded()
        || IronSourceAds.getInstance().isInterstitialReady()){
            available=true;
        }
        LogUtil.e(tag,"isInterstitialAvailable:---"+available);
        LogUtil.e(tag,"IronSourceInterstitialAvailable:---"+IronSourceAds.getInstance().isInterstitialReady());

        return available;
    }


    /**
     * For example, with inter 30, a stop at 1000 ms and a resume at 32000 ms give 31000 > 30000,
     * which counts. Exactly 30000 does not count. If an interstitial is ready, stopTime resets to
     * 0, so the next check needs a new stop.
     */
    public static void onResumeInterstitial(Activity activity){
        LogUtil.e(tag,"inter----:"+interSeconds);
        // Every resume clears the stopped flag, whatever the timing.
        if(wasStopped){
            wasStopped=false;
        }
        if(interSeconds!=0){
            resumeTime = System.currentTimeMillis();
            if(stopTime != 0 && resumeTime != 0){
                LogUtil.e(tag,"onResumeInterstitial----:"+(resumeTime-stopTime));
                if((resumeTime - stopTime) >interSeconds*1000L){
                    if(isInterstitialAvailable( activity)){
                        LogUtil.e(tag,"onResumeInterstitial------");
                        stopTime = 0;
                    }
                }
            }
        }
    }

    /**
     * Records the stop time only when interSeconds is non-zero and the stop was not marked to be
     * skipped.
     */
    public static void onStop(){
        LogUtil.e(tag,"onStop----:"+skipNextStop);

        if(!skipNextStop){
            wasStopped=true;
            if(interSeconds!=0){
                LogUtil.e(tag,"inter----:"+interSeconds);
                stopTime = System.currentTimeMillis();
            }
        }
        skipNextStop=false;
    }

}

/*
 * Lazily created holder for the Facebook Audience Network interstitial and rewarded video. It
 * reports interstitial readiness and destroys both ads. The ad objects, counters and id lists are
 * static, so they belong to the class and not to the single instance.
 */
package com.zenvono.pay.ads;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;

import java.util.ArrayList;

public class FacebookAds {

    private static FacebookAds instance;
    private static RewardedVideoAd rewardedAd;
    private static String tag="FacebookAdsUtil";
    private static InterstitialAd interstitialAd;
    private static boolean skipFlag;
    private static boolean loaded;
    private static int loadCount;
    private static int showCount;
    private static int retryCount=0;
    private static ArrayList<String> loadedIds=new ArrayList<>();
    private static ArrayList<String>pendingIds =new ArrayList<>();
    private int adIndex=0;
    private boolean pendingShow;
    private int cacheLimit=1;


    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static FacebookAds getInstance(){
        if(instance==null){
            instance=new FacebookAds();
        }
        return instance;
    }

    /**
     * False until an interstitial object exists; after that it reflects isAdLoaded.
     */
    public boolean isInterstitialLoaded(){
        if(interstitialAd!=null){
            return interstitialAd.isAdLoaded();
        }
        return false;
    }

    /**
     * Destroys each ad only if it is set. The static references are kept after destroy.
     */
    public void destroyAds(){
        if(interstitialAd!=null){
            interstitialAd.destroy();
        }
        if(rewardedAd!=null){
            rewardedAd.destroy();
        }
    }
}

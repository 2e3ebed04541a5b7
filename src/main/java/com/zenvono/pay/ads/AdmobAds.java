/*
 * Lazily created single holder for the AdMob interstitial, rewarded video and banner objects. It
 * reports whether an interstitial is ready and forwards activity resume, pause and destroy events
 * to the rewarded video and banner. Each lifecycle method checks its object for null first.
 */
package com.zenvono.pay.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;

public class AdmobAds {

    private static String tag="AdmobAdsUtil";
    private static AdmobAds instance;
    private String adId="";
    private int failCount=0;
    private int retryCount=0;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private ArrayList<String> loadedIds=new ArrayList<>();
    private ArrayList<String> pendingIds=new ArrayList<>();
    private int loadCount=0;
    private int showCount=0;
    private boolean loading=false;
    private boolean showing=false;
    private AdView adView;
    private ViewGroup container;
    private int mode=1;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AdmobAds getInstance(){
        if(instance==null){
            instance=new AdmobAds();
        }
        return instance;
    }

    /**
     * Gives false until an interstitial object has been set; after that it returns whatever the
     * AdMob SDK reports for it.
     */
    public boolean isInterstitialLoaded(){
        if(interstitialAd!=null){
            return interstitialAd.isLoaded();
        }
        return false;
    }

    public void onResume(Activity activity){
        if(rewardedVideoAd!=null){
            rewardedVideoAd.resume(activity);
        }
        if(adView!=null){
            adView.resume();
        }
    }

    public void onPause(Activity activity){
        if(rewardedVideoAd!=null){
            rewardedVideoAd.pause(activity);
        }
        if(adView!=null){
            adView.pause();
        }
    }

    /**
     * Destroys the banner and the rewarded video, then detaches the banner from its container. The
     * detach step runs only when both the container and the banner are set.
     */
    public void onDestroy(Activity activity){
        if(adView!=null){
            adView.destroy();
        }
        if(rewardedVideoAd!=null){
            rewardedVideoAd.destroy(activity);
        }
        if(container!=null && adView!=null){
            container.removeView(adView);
        }
    }
}

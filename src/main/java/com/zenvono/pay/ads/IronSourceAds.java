/*
 * Lazily created holder for an IronSource banner and its container. Interstitial readiness comes
 * straight from the static IronSource SDK call, so it does not depend on any instance state.
 */
package com.zenvono.pay.ads;

import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

/**
 * IronSource-广告平台
 */
public class IronSourceAds {

    private static String tag="IronSourceUtil";
    private static IronSourceAds instance;
    private ViewGroup container;
    private IronSourceBannerLayout banner;
    private boolean bannerShown=false;
    private int adCount=1;


    public static IronSourceAds getInstance(){
        if(instance==null){
            instance=new IronSourceAds();
        }
        return instance;
    }

    public boolean isInterstitialReady(){
        return IronSource.isInterstitialReady();
    }

    /**
     * Acts only when both the container and the banner are set. It destroys the banner through the
     * SDK and then removes it from the container.
     */
    public void destroyBanner(){
        if(container!=null){
            if(banner!=null){
                IronSource.destroyBanner(banner);
                container.removeView(banner);
            }
        }
    }
}

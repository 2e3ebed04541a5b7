// Stand-in for the Adjust SDK's com.adjust.sdk.AdjustConfig (attribution/analytics service not served
// here): what Adjust.onCreate is given.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;

    /**
     * Context and environment are ignored, unlike Adjust's.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
    }
}

// Stand-in for the ByteDance ad SDK (not served by any registry here): init keeps the config and
// the ad manager serves the loads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager sAdManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        // Only logs the app id here, while the SDK's init sets up its ad services.
        Log.i("TTAdSdk", "init app_id=" + config.getAppId());
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}

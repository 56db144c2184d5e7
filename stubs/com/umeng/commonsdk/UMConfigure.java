// Stand-in for UMeng's common SDK (not served by any registry here): init logs its arguments
// under the tag "UMConfigure".
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
        Log.i("UMConfigure", "setLogEnabled(" + enabled + ")");
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        // This only logs, while UMeng's init starts the SDK with the app key.
        Log.i("UMConfigure", "init(" + appkey + ", " + channel + ", " + deviceType + ", " + pushSecret + ")");
    }
}

// Stand-in for the ByteDance ad SDK (not served by any registry here): the constants the channel uses.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int TITLE_BAR_THEME_DARK = 1;
    public static final int NETWORK_STATE_WIFI = 4;
    public static final int VERTICAL = 1;
}

// Stand-in for UMeng analytics (not served by any registry here): the page collection modes.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO,
        MANUAL
    }
}

/*
 * Bridges Java to the Cocos JavaScript engine. runJS queues a script on the current AppActivity's
 * GL thread, and convertString prepares text for a single-quoted JavaScript literal.
 */
package com.telbevel.cocos;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JSHelper  {
    /**
     * Removes newlines and escapes single quotes, e.g. it's becomes it\'s, and null becomes empty.
     * Backslashes and other characters pass through unchanged.
     */
    public static String convertString(String value)
    {
        if (value == null) {
            value = "";
        }
        value = value.replaceAll("\n","");
        value = value.replaceAll("'","\\\\'");
        return value;
    }

    public static void runJS(final String js)
    {
        // Scripts are dropped silently when no activity is set.
        if (null != ContextHelper.activityContext) {
            ((AppActivity) ContextHelper.activityContext).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                }
            });
        }
    }
}

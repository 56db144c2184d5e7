/*
 * Static slots the helpers read instead of taking a context argument; both stay null until
 * assigned.
 */
package com.telbevel.cocos;

import android.content.Context;

/**
 * The contexts the bridge classes use; AppActivity sets both when it starts.
 */
public class ContextHelper {
    public static Context activityContext;
    public static Context appContext;
}

/*
 * onCreate fills ContextHelper first, because the setups after it reach Android through those
 * contexts, then starts analytics, third-party sign-in and core in that order. Resume, pause and
 * destroy are passed on to the ad manager, with resume and pause also going to analytics, and
 * every activity result goes to ThirdAuth, which is how the QQ login answer arrives.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.telbevel.cocos.AdManager;
import com.telbevel.cocos.ContextHelper;
import com.telbevel.cocos.CoreManager;
import com.telbevel.cocos.ThirdAuth;
import com.telbevel.cocos.UMengManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it sets the contexts the bridge classes use, starts analytics, sign-in and
 * core, and forwards its lifecycle to the ads and analytics.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the setups below; appContext is the application context, so it outlives this
        // activity.
        ContextHelper.activityContext = this;
        ContextHelper.appContext = getApplicationContext();

        try {
            UMengManager.setup(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ThirdAuth.getInstance().setup();
        CoreManager.setup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().onActivityResume(this);
        UMengManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.getInstance().onActivityPause(this);
        UMengManager.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().onActivityDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed on with their request code; the QQ login in ThirdAuthTest comes back
        // through here with code 11101.
        super.onActivityResult(requestCode, resultCode, data);
        ThirdAuth.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}

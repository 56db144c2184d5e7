/*
 * Checks that launching AppActivity runs its setups: the activity context is recorded, analytics
 * init is logged with its arguments, ThirdAuth creates its QQ and WeChat clients, and CoreManager
 * loads an account saved in the files folder.
 */
package com.telbevel.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchRunsTheSetups() {
        // Set by hand because writeFile needs it and the activity has not yet run its onCreate.
        ContextHelper.appContext = RuntimeEnvironment.getApplication();
        String account = "{\"user_id\":\"saved\",\"session_token\":\"saved-token\"}";
        // The account file holds base64 of the JSON and must exist before launch, since
        // CoreManager.setup runs inside onCreate.
        AppTool.writeFile("account.data", Base64.encodeToString(account.getBytes(), Base64.NO_WRAP));

        AppActivity activity = Robolectric.setupActivity(AppActivity.class);

        assertSame(activity, ContextHelper.activityContext);
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").stream()
                .anyMatch(log -> log.msg.equals("init(sample_umeng_app_key, sample, 1, null)")));
        assertNotNull(ThirdAuth.getInstance().mTencent);
        assertNotNull(ThirdAuth.getWXApi());
        // Comparing with every quote removed ignores differences in quoting while still requiring
        // the same keys, values and order.
        assertEquals(account.replace("\"", ""), CoreManager.nativeCurrentAccountInfo().replace("\"", ""));
    }
}

// Stand-in for the QQ sign-in SDK (a sign-in service, not served by any registry here). Login
// starts the QQ app's login for result (request code 11101); the QQ app answers with
// RESULT_CANCELED, or RESULT_OK and either the extras "key_error_code", "key_error_msg" and
// "key_error_detail", or "key_response", the login's JSON. onActivityResultData turns that answer
// into the listener's calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        // The context and authorities are ignored in this stub.
        return new Tencent(appId);
    }

    public int loginServerSide(Activity activity, String scope, IUiListener listener) {
        // Unlike the SDK, which falls back to a web login page when the QQ app is missing, this
        // only starts an activity for ACTION_LOGIN.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("app_id", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra("key_error_code", 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.onComplete(new JSONObject(response == null ? "" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }
}

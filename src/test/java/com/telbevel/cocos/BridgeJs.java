/*
 * Test helpers that watch the bridge through Robolectric's log capture: idle runs posted
 * main-thread work, scripts drains the evaluated JS, and nativeCallback polls for one request's
 * answer. scripts clears the whole log, so calling it also discards lines under other tags, such
 * as the analytics calls.
 */
package com.telbevel.cocos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** What the bridge evaluated: the engine's stand-in logs each script under the tag "evalString". */
class BridgeJs {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JS evaluated since the last call. */
    static List<String> scripts() {
        List<String> scripts = ShadowLog.getLogsForTag("evalString").stream().map(log -> log.msg).toList();
        ShadowLog.clear();
        return scripts;
    }

    /** Runs the main looper, its clock a second a turn, until JS gets nativeCallback(id, ...); returns its JSON. */
    static JSONObject nativeCallback(String id) throws Exception {
        // The answer script has the form window.nativeCallback("id","base64"); so the payload lies
        // between this prefix and the closing ");".
        String prefix = "window.nativeCallback(\"" + id + "\",\"";
        // Up to 300 turns: about 9 seconds of real sleep and 300 seconds of looper time before
        // giving up.
        for (int i = 0; i < 300; ++i) {
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("evalString")) {
                if (log.msg.startsWith(prefix)) {
                    String base64 = log.msg.substring(prefix.length(), log.msg.length() - "\");".length());
                    return new JSONObject(new String(Base64.decode(base64, Base64.NO_WRAP), "UTF-8"));
                }
            }
            // The short real sleep gives a background thread time to post its result, and idleFor
            // moves the looper clock on so work posted with a delay comes due.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        throw new AssertionError("no nativeCallback for " + id);
    }
}

/*
 * Robolectric tests of CoreManager's device id, account, push token and API calls against a local
 * GameServer. Before each test two private statics are cleared by reflection, AppActivity is
 * launched so ContextHelper and CoreManager.setup run, and the server starts on a free port. State
 * saved to the files folder is read back as base64 JSON through cache, and API answers, which come
 * back as evaluated JS, are awaited with BridgeJs.nativeCallback and carry the api, params and sig
 * the assertions inspect.
 */
package com.telbevel.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreManagerTest {
    private HttpServer server;
    private String baseurl;

    @Before
    public void launch() throws Exception {
        // CoreManager keeps its state in statics, which outlive a test
        forget("sAccountInfo");
        // Cleared before launch so setup works out the device id afresh instead of reusing one
        // from an earlier test.
        forget("sAndroidId");
        Robolectric.setupActivity(AppActivity.class);
        server = GameServer.start(0);
        baseurl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Sets a private static to null; the name must match a field of CoreManager, or
     * getDeclaredField throws NoSuchFieldException.
     */
    private static void forget(String field) throws Exception {
        java.lang.reflect.Field f = CoreManager.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static JSONObject cache(String name) throws Exception {
        // readFile gives null for a missing file, so calling this before the file is written
        // throws instead of returning.
        return new JSONObject(new String(Base64.decode(AppTool.readFile(name), Base64.NO_WRAP), "UTF-8"));
    }

    /** The sig header by the rule of the first commit, worked out here on its own. */
    private static String sig(JSONObject params, String api) throws Exception {
        List<String> keys = new ArrayList<>();
        params.keys().forEachRemaining(keys::add);
        // Sorting makes the text independent of JSON field order, e.g. level, name, session_token,
        // vip.
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            Object value = params.get(key);
            // Only values are joined, with no separators, and a boolean counts as 1 or 0, so
            // {"level":3,"vip":true} gives "31".
            text.append(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
        }
        // The api path follows a slash and is passed as the test gives it, "user/info", though the
        // answer reports "/user/info".
        byte[] bytes = (text + "<SIGN_SALT>/" + api).getBytes();
        for (int i = 0; i < bytes.length; ++i) {
            // Each byte is raised by its index modulo 10 before hashing: index 0 by 0, index 7 by
            // 7, index 12 by 2; byte arithmetic wraps a value past 127 to negative.
            bytes[i] += i % 10;
        }
        return AppTool.md5FromData(bytes);
    }

    @Test
    public void androidIdIsKeptUnderExternalStorage() throws Exception {
        String id = CoreManager.getAndroidID();
        // The id is 32 lowercase hex characters and the same text is written to the did file under
        // external storage.
        assertTrue(id.matches("[0-9a-f]{32}"));
        File file = new File(Environment.getExternalStorageDirectory(), "exampleco/did");
        assertEquals(id, new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        // Overwriting the file and clearing the cached static shows that a stored id is read back
        // instead of a new one being made.
        Files.write(file.toPath(), "0123456789abcdef0123456789abcdef".getBytes());
        forget("sAndroidId");
        assertEquals("0123456789abcdef0123456789abcdef", CoreManager.getAndroidID());
    }

    @Test
    public void accountKeepsTheSameUsersToken() throws Exception {
        // With no account the current info is "", not "{}".
        assertEquals("", CoreManager.nativeCurrentAccountInfo());

        CoreManager.nativeChangeAccountInfo("{\"user_id\":\"u1\",\"session_token\":\"t1\"}");
        // An update for the same user_id keeps the stored session_token and merges in the new
        // name, and the merged account is written to account.data.
        CoreManager.nativeUpdateAccountInfo("{\"user_id\":\"u1\",\"name\":\"a\"}");
        BridgeJs.idle();
        assertEquals("t1", new JSONObject(CoreManager.nativeCurrentAccountInfo()).getString("session_token"));
        assertEquals("a", cache("account.data").getString("name"));

        // An update with a different user_id drops the old token, so it never carries over to
        // another user.
        CoreManager.nativeUpdateAccountInfo("{\"user_id\":\"u2\"}");
        BridgeJs.idle();
        assertFalse(new JSONObject(CoreManager.nativeCurrentAccountInfo()).has("session_token"));

        // Changing the account replaces it whole: the result is exactly the given JSON.
        CoreManager.nativeChangeAccountInfo("{\"user_id\":\"u3\"}");
        BridgeJs.idle();
        assertEquals("{\"user_id\":\"u3\"}", CoreManager.nativeCurrentAccountInfo());
        assertEquals("u3", cache("account.data").getString("user_id"));
    }

    @Test
    public void callApiSignsAndAddsTheToken() throws Exception {
        CoreManager.nativeChangeAccountInfo("{\"user_id\":\"u1\",\"session_token\":\"t1\"}");
        BridgeJs.idle();

        // The last argument 1 asks for the session token to be added; the answer shows it in
        // params beside the caller's fields, and the sig header must match one worked out from
        // those final params.
        String requestId = CoreManager.nativeCallApi(baseurl, "user/info", "{\"name\":\"n\",\"level\":3,\"vip\":true}", 1);
        JSONObject answer = BridgeJs.nativeCallback(requestId);

        assertEquals(0, answer.getInt("code"));
        assertEquals("/user/info", answer.getString("api"));
        JSONObject params = answer.getJSONObject("params");
        assertEquals("t1", params.getString("session_token"));
        assertEquals(3, params.getInt("level"));
        assertEquals(sig(params, "user/info"), answer.getString("sig"));
    }

    @Test
    public void callApiWithoutTokenDropsIt() throws Exception {
        CoreManager.nativeChangeAccountInfo("{\"user_id\":\"u1\",\"session_token\":\"t1\"}");
        BridgeJs.idle();

        // With 0 the token is left out of the request, even one the caller passes in params.
        String requestId = CoreManager.nativeCallApi(baseurl, "/user/info", "{\"name\":\"n\",\"session_token\":\"x\"}", 0);
        JSONObject params = BridgeJs.nativeCallback(requestId).getJSONObject("params");

        assertFalse(params.has("session_token"));
        assertEquals("n", params.getString("name"));
    }

    @Test
    public void callApiRejectsMalformedParams() {
        // Params that are not valid JSON give an empty request id.
        assertEquals("", CoreManager.nativeCallApi(baseurl, "user/info", "{name", 1));
    }

    @Test
    public void callApiRetriesThenFails() throws Exception {
        // With the server stopped every attempt fails; the answer must still arrive with code -1
        // and a message, and only after at least 9000 ms of looper time, which nativeCallback
        // advances a second each turn.
        server.stop(0);
        long start = SystemClock.uptimeMillis();

        JSONObject answer = BridgeJs.nativeCallback(CoreManager.nativeCallApi(baseurl, "user/info", "{}", 0));

        assertEquals(-1, answer.getInt("code"));
        assertTrue(answer.has("message"));
        assertTrue(SystemClock.uptimeMillis() - start >= 9000);
    }

    @Test
    public void pushTokenIsSavedAndLoaded() throws Exception {
        CoreManager.updatePushToken("token-1", "mipush");
        BridgeJs.idle();
        // The token and its type are both saved in common.data.
        assertEquals("token-1", cache("common.data").getString("push_token"));
        assertEquals("mipush", cache("common.data").getString("push_type"));

        String saved = "{\"device_id\":\"d1\",\"push_token\":\"token-2\",\"push_type\":\"hms\"}";
        AppTool.writeFile("common.data", Base64.encodeToString(saved.getBytes(), Base64.NO_WRAP));
        // Running setup again reloads the common.data written by hand just above.
        CoreManager.setup();
        BridgeJs.idle();
        // setup saves what it holds again, so the file shows what it loaded
        assertEquals("d1", cache("common.data").getString("device_id"));
        assertEquals("token-2", cache("common.data").getString("push_token"));
        assertEquals("hms", cache("common.data").getString("push_type"));
    }

    @Test
    public void guestAccountAndLoginGiveFreshIds() {
        // Each call must give a new value, and login never an empty one.
        assertNotEquals(CoreManager.createGuestAccount(), CoreManager.createGuestAccount());
        assertNotEquals(CoreManager.login(), CoreManager.login());
        assertFalse(CoreManager.login().isEmpty());
    }
}

/*
 * Drives the game's bridge object through its _Qd calls and checks two things: what the bridge
 * returns, and the callback lines PlatformHelper writes to the log, which calls() reads back in
 * order. Several tests start the game from the launcher, run _QdinitSDK until _QdgetSDKInitState
 * reports 1, and register an account against the local server. The requests and orders that server
 * records confirm what the SDK sent.
 */
package com.dalsavex.android;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.obmemex.sdklibrary.SdkTestBase;
import com.obmemex.sdklibrary.http.response.LoginResponse;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The bridge's _Qd… calls as the game's script makes them, read back from PlatformHelper's callbacks. */
public class BridgeTest extends SdkTestBase {
    private MyGameMainActivity game;

    /**
     * ShadowLog keeps each tag's lines in the order they were written, so the list works as a
     * history of the callbacks.
     */
    private static List<String> calls(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            list.add(item.msg);
        }
        return list;
    }

    private QuluPlatformSDK initedBridge() throws Exception {
        game = startGame().get();
        QuluPlatformSDK bridge = game.mPlatformSDK;
        // State 1 is a finished init and -1 a failed one, as the first test shows. Login and pay
        // calls in these tests assume a finished init.
        bridge._QdinitSDK();
        waitFor(() -> bridge._QdgetSDKInitState() == 1);
        return bridge;
    }

    /** The token the bridge must hand over for the newest login: the server's verify data. */
    private String verifyJson(String event) throws Exception {
        // The JSON is built from the newest recorded event of that type, with the same keys, so it
        // can be compared as text with what the bridge logs.
        LoginResponse.DataBean d = ((LoginResponse) last(event).getmEventData()).getData();
        return new JSONObject().put("verify_url", d.getVerify_url()).put("code", d.getCode()).put("sign", d.getSign()).toString();
    }

    @Test
    public void initCallbackOnceAndAgainAfterFailure() throws Exception {
        game = startGame().get();
        QuluPlatformSDK bridge = game.mPlatformSDK;
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so the first init fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("ql.sdk.baseUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        bridge._QdinitSDK();
        waitFor(() -> bridge._QdgetSDKInitState() == -1);
        System.setProperty("ql.sdk.baseUrl", server.baseUrl());
        bridge._QdinitSDK();
        waitFor(() -> bridge._QdgetSDKInitState() == 1);
        // A third init after success must send no new sdk/init request and log nothing more, which
        // the single request and the four log lines check.
        bridge._QdinitSDK();
        waitFor(() -> true);
        assertEquals(1, server.requests("sdk/init").size());
        // Each init result is logged twice: once as initSDKCallback and once as commonCallback
        // with the event sdk.sdkInitBack.
        assertEquals(Arrays.asList("initSDKCallback(-1)", "commonCallback(sdk.sdkInitBack, -1, {\"status\" : \"-1\"})",
                "initSDKCallback(1)", "commonCallback(sdk.sdkInitBack, 1, {\"status\" : \"1\"})"), calls("PlatformHelper"));
    }

    @Test
    public void loginCallbackCarriesVerifyJsonThenLogout() throws Exception {
        QuluPlatformSDK bridge = initedBridge();
        bridge._QdopenLogin("");
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        register("player1");
        String token = verifyJson("register event");
        assertEquals(1, bridge._QdgetLoginState(""));
        // The expected platInfo has an empty userName and userId plus the verify token, matching
        // the two empty fields in the loginCallback line.
        String platInfo = new JSONObject().put("userName", "").put("userId", "").put("token", token).toString();
        assertTrue(calls("PlatformHelper").contains("loginCallback(1, , , " + token + ", " + platInfo + ")"));

        bridge._Qdlogout("");
        // The logout callback arrives later, so the test waits for its log line; state 0 then
        // means logged out.
        waitFor(() -> calls("PlatformHelper").contains("logoutCallback(0)"));
        assertEquals(0, bridge._QdgetLoginState(""));
    }

    @Test
    public void loginBeforeInitFinishedIsReplayedOnFirstOpenLogin() throws Exception {
        game = startGame().get();
        QuluPlatformSDK bridge = game.mPlatformSDK;
        Context app = RuntimeEnvironment.getApplication();
        // Registering before init lets the login result arrive while init is still pending.
        QLGamePlatform.instance(app).sendRegisterRequest(app, "early", "abc123", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Sleeps in 25 ms steps, at most 400 times (10 s), until the register answer is queued on
        // the main looper. The answer is left queued, so it is handled only once the init below
        // idles the looper.
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25); // the login's answer waits on the main looper
        }
        bridge._QdinitSDK();
        waitFor(() -> bridge._QdgetSDKInitState() == 1);
        assertNotNull(last("register event"));
        // Only the two init lines appear: the early login produced its event but no loginCallback
        // yet.
        assertEquals(2, calls("PlatformHelper").size());

        bridge._QdopenLogin("");
        String token = verifyJson("register event");
        // The first _QdopenLogin replays the held login as the third log line and opens no screen.
        // The second call finds nothing held and starts LoginActivity.
        assertTrue(calls("PlatformHelper").get(2).startsWith("loginCallback(1, , , " + token + ", "));
        assertNull(shadowOf(game).getNextStartedActivity());
        bridge._QdopenLogin("");
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payFeeInCentsAndExtReachTheOrder() throws Exception {
        QuluPlatformSDK bridge = initedBridge();
        register("payer");
        // A totalPrice of 0.59 must reach the order as total_fee 59, the price times 100. ext
        // joins gameUserRoleSid, gameUserRoleId and cpOrderId with '|', giving 12|3456|A001.
        bridge._QdopenPay("{\"cpOrderId\":\"A001\",\"totalPrice\":0.59,\"gameUserRoleId\":\"3456\",\"gameUserRoleSid\":\"12\"}");
        waitFor(() -> QLGamePlatform.mOrderInfo != null);
        Map<String, String> order = server.order(QLGamePlatform.mOrderInfo.getOrder_id());
        assertEquals("59", order.get("total_fee"));
        assertEquals("12|3456|A001", order.get("ext"));
        assertEquals("A001", order.get("cp_order_num"));
        assertEquals("-1", order.get("status"));
    }

    @Test
    public void submitExtSendsRoleDataAndFirstSubmitSyncsPush() throws Exception {
        QuluPlatformSDK bridge = initedBridge();
        register("roler");
        MiPushClient.subscribe(game, "server_7", null);
        MiPushClient.setUserAccount(game, "demo_old", null);
        // The first submit (isFirst, sub_type 3) is expected to send dataType levelUp and to
        // replace the push setup made above. Afterwards there is one account, demo_12_3456,
        // aliases from the role name and role id, and topics for the channel and server 12. The
        // second submit, without sub_type, is recorded as logout.
        bridge._QdInvoke("sdk.submitExt", "{\"sub_type\":3,\"isFirst\":true,\"roleId\":\"3456\",\"roleName\":\"hero\","
                + "\"roleSid\":\"12\",\"serverId\":\"12\",\"roleLev\":5}");
        bridge._QdInvoke("sdk.submitExt", "{\"userpname\":\"p\",\"roleId\":\"3456\",\"roleSid\":\"12\",\"roleLev\":6}");
        waitFor(() -> server.requests("game/submit_role").size() == 2);
        Map<String, String> first = server.requests("game/submit_role").get(0);
        assertEquals("levelUp", first.get("dataType"));
        assertEquals("5", first.get("role_level"));
        assertEquals("3456", first.get("role_id"));
        assertEquals("12", first.get("server_id"));
        assertEquals("logout", server.requests("game/submit_role").get(1).get("dataType"));
        assertEquals(Arrays.asList("demo_12_3456"), MiPushClient.getAllUserAccount(game));
        assertEquals(new HashSet<>(Arrays.asList("12_hero", "12_Role3456")), new HashSet<>(MiPushClient.getAllAlias(game)));
        assertEquals(new HashSet<>(Arrays.asList("channel_demo", "server_12")), new HashSet<>(MiPushClient.getAllTopic(game)));
    }

    @Test
    public void regPushTopicKeepsOneTopicPerPrefix() {
        // Topics are grouped by the text before their underscore. srv_2 replaces srv_1 and guild_9
        // stays, while plain (no underscore) and _x (empty prefix) are not kept.
        QuluPlatformSDK bridge = startGame().get().mPlatformSDK;
        for (String topic : new String[]{"srv_1", "guild_9", "srv_2", "plain", "_x"}) {
            bridge._QdInvoke("sdk.regPushTopic", "{\"topic\":\"" + topic + "\"}");
        }
        assertEquals(new HashSet<>(Arrays.asList("srv_2", "guild_9")),
                new HashSet<>(Arrays.asList(bridge._QdgetPlatformSetting("sdk.regedPushTopic").split(";"))));
        // srv_ with nothing after the underscore removes the srv topic, and the remaining list is
        // stored with a trailing semicolon.
        bridge._QdInvoke("sdk.regPushTopic", "{\"topic\":\"srv_\"}");
        assertEquals("guild_9;", bridge._QdgetPlatformSetting("sdk.regedPushTopic"));
    }

    @Test
    public void sendHDLogLineFillsValues() {
        QuluPlatformSDK bridge = startGame().get().mPlatformSDK;
        bridge._QdsetPlatformSetting("sdk.login_uid", "u42");
        // $$CH$$, $$UID$$ and $$OS$$ are filled with the channel id, the login uid, and "android "
        // plus the OS release. The empty param becomes a single space. Field 0 is a timestamp,
        // followed by the app key and version.
        bridge._QdInvoke("sdk.sendHDLog", "{\"params\":[\"a\",\"\",\"$$CH$$\",\"$$UID$$\",\"$$OS$$\"]}");
        String line = null;
        for (String msg : calls("[GameSDK]")) {
            if (msg.startsWith("sendHardTimeLog ...")) line = msg.substring("sendHardTimeLog ...".length());
        }
        String[] fields = line.split(",");
        assertTrue(fields[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Arrays.asList("demo_appkey", "1.0.0", "a", " ", "1024", "u42", "android " + Build.VERSION.RELEASE),
                Arrays.asList(fields).subList(1, fields.length));
    }

    @Test
    public void settingsFromPropertiesMetaDataAndGame() {
        QuluPlatformSDK bridge = startGame().get().mPlatformSDK;
        assertEquals("1024", bridge._QdgetPlatformSetting("sdk.subChannelId"));
        assertEquals("1024", bridge._QdgetPlatformSetting("sdk.param.channelid"));
        assertEquals("7", bridge._QdgetPlatformSetting("sdk.distId"));
        assertEquals("com.dalsavex.android", bridge._QdgetPlatformSetting("sdk.package"));
        bridge._QdsetPlatformSetting("app.oaid", "oaid-1");
        bridge._QdsetPlatformSetting("sdk.login_uname", "hero");
        assertEquals("oaid-1", bridge._QdgetPlatformSetting("app.oaid"));
        assertEquals("hero", bridge._QdgetPlatformSetting("sdk.login_uname"));
        assertEquals("false", bridge._QdgetPlatformSetting("app.needReqPermissions"));
        // With no permissions needed, app.ReqPermissions reports finish at once, with status 1 and
        // an empty object.
        bridge._QdInvoke("app.ReqPermissions", "");
        assertEquals(Arrays.asList("commonCallback(app.ReqPermissionsFinish, 1, {})"), calls("PlatformHelper"));
    }
}

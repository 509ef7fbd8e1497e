/*
 * Tests QLSocketService against the test server's TCP side. A login through the game's bridge SDK
 * starts the service intent, and run() builds the service by hand. The server keeps each line the
 * client writes, and sent() reads them back as JSON filtered by type. push() delivers a line to
 * the connection of a uid. Since an answered ping means earlier pushes are handled, pingAnswered()
 * lets a test assert that nothing happened. Every built service is destroyed after each test,
 * before the server stops.
 */
package com.obmemex.sdklibrary.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalsavex.android.MyGameMainActivity;
import com.dalsavex.android.QuluPlatformSDK;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.SdkTestBase;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.KickActivity;
import com.obmemex.sdklibrary.view.dialog.IdentifyVerifyDialog;
import com.obmemex.sdklibrary.view.dialog.VisitorTipsDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QLSocketServiceTest extends SdkTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    private MyGameMainActivity game;
    /**
     * The intent the login started; a test may change its extras before run().
     */
    private Intent service;
    /**
     * The logged-in user's id, used as the push target and in expected payloads.
     */
    private String uid;
    /**
     * Every service built by run(), kept so stopServer can destroy each of them.
     */
    private final List<ServiceController<QLSocketService>> services = new ArrayList<>();

    /** Starts the game, inits through the bridge and logs in; the login started the socket service. */
    private void login(boolean visitor) throws Exception {
        game = startGame().get();
        ((QuluPlatformSDK) ReflectionHelpers.getField(game, "mPlatformSDK"))._QdinitSDK();
        waitFor(() -> last("init finish") != null);
        if (visitor) {
            QLGamePlatform.instance(app).sendVisitorLoginRequest(game);
            waitFor(() -> last("login event") != null);
        } else {
            register("player7");
        }
        uid = UserDataManager.instance(app).getCurrentUser().getUid();
        service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The started service must target the test server's TCP port on the loopback address.
        assertEquals("127.0.0.1:" + server.tcpPort(), service.getStringExtra("targetHostAndPort"));
    }

    /** Robolectric doesn't run started services: run it the way the system would. */
    private void run() {
        // Each call builds a separate service instance on the same intent, so a second run() opens
        // a second connection.
        services.add(Robolectric.buildService(QLSocketService.class, service).create().startCommand(0, 1));
    }

    private void connect() throws Exception {
        run();
        // Device data is sent only after the server accepts the login, so its arrival means the
        // connection is established.
        waitFor(() -> !sent("data").isEmpty());
    }

    /** Logs in and connects, with the login's real-name prompt closed ("稍后"). */
    private void connectWithoutPrompt(boolean visitor) throws Exception {
        login(visitor);
        // Closes the real-name prompt the login shows, so later dialog checks are not masked by
        // it.
        click(ShadowDialog.getLatestDialog(), "tvw_later");
        connect();
    }

    @After
    @Override
    public void stopServer() {
        // Services are destroyed before super.stopServer() closes the server.
        for (ServiceController<QLSocketService> c : services) c.destroy();
        super.stopServer();
    }

    private List<JSONObject> sent(String type) {
        List<JSONObject> list = new ArrayList<>();
        for (String line : server.received()) {
            JSONObject o = JSON.parseObject(line);
            // Lines without a type give null here and are skipped.
            if (type.equals(o.getString("type"))) list.add(o);
        }
        return list;
    }

    private void push(String json) {
        // Turns every single quote into a double quote so tests can write JSON inline, which means
        // a payload cannot contain a literal apostrophe. The server must report that it delivered
        // the line to uid.
        assertTrue(server.push(uid, json.replace('\'', '"')));
    }

    /** Messages are handled in order: once a ping is answered, those before it are handled. */
    private void pingAnswered() throws Exception {
        // Counting first keeps earlier ping replies from satisfying the wait.
        int before = sent("ping").size();
        push("{'type':'ping'}");
        waitFor(() -> sent("ping").size() > before);
    }

    private <T extends Dialog> T shown(Class<T> type) throws Exception {
        // Waits until the latest dialog is of the given type and showing, then returns it cast.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The text comes through the main looper once its thread has read the content. */
    private void waitForText(Dialog dialog, String id, String text) throws Exception {
        TextView view = (TextView) view(dialog, id);
        waitFor(() -> text.equals(view.getText().toString()));
    }

    private static View view(Dialog dialog, String id) {
        // Resolves the id through the dialog's own context.
        return dialog.findViewById(GetResIdUtil.getId(dialog.getContext(), "id", id));
    }

    private static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    @Test
    public void loginHandshakeThenDeviceDataAndPing() throws Exception {
        login(false);
        connect();
        List<JSONObject> logins = sent("login");
        // The login handshake must carry the current user's uid and token.
        assertEquals(uid, logins.get(0).getJSONObject("data").getString("uid"));
        assertEquals(UserDataManager.instance(app).getCurrentUser().getToken(), logins.get(0).getJSONObject("data").getString("token"));
        JSONObject device = sent("data").get(0).getJSONObject("data");
        assertEquals("1001", device.getString("game_id"));
        assertEquals("com.dalsavex.android", device.getString("package_name"));
        pingAnswered();
        // two lines in one write are two messages
        int pings = sent("ping").size();
        push("{'type':'ping'}\n{'type':'ping'}");
        waitFor(() -> sent("ping").size() == pings + 2);
        // a login the server refuses gets no device data
        UserDataManager.instance(app).getCurrentUser().setToken("forged");
        run();
        waitFor(() -> sent("login").size() == 2);
        Thread.sleep(500);
        assertEquals(1, sent("data").size());
    }

    @Test
    public void noticeShowsDialogUnlessAnotherSdkDialogShows() throws Exception {
        login(false);
        IdentifyVerifyDialog prompt = shown(IdentifyVerifyDialog.class);
        connect();
        // The notice's data is a JSON string nested in the message; after push's replace, each \\'
        // becomes an escaped double quote.
        String notice = "{'type':'notice','data':'{\\'title\\':\\'公告\\',\\'content\\':\\'<b>维护</b>通知\\'}'}";
        push(notice);
        pingAnswered();
        // While the login prompt shows, a notice does not replace it.
        assertSame(prompt, ShadowDialog.getLatestDialog());
        click(prompt, "tvw_later");
        push(notice);
        VisitorTipsDialog dialog = shown(VisitorTipsDialog.class);
        // The content's markup is not part of the shown text.
        waitForText(dialog, "visitor_msg_tips", "维护通知");
        pingAnswered();
        assertEquals("公告", ((TextView) view(dialog, "tvw_notify_title")).getText().toString());
        click(dialog, "ivw_close");
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void visitorKickShowsTipsThatOnlyLogOut() throws Exception {
        connectWithoutPrompt(true);
        push("{'type':'kick','code':1,'message':'账号在其他设备登录'}");
        VisitorTipsDialog dialog = shown(VisitorTipsDialog.class);
        waitForText(dialog, "visitor_msg_tips", "账号在其他设备登录");
        // A kick leaves no close icon on the tips dialog.
        assertEquals(View.GONE, view(dialog, "ivw_close").getVisibility());
        pingAnswered();
        dialog.dismiss();
        dialog.onBackPressed();
        // Idling runs any posted dismissal before the check, so dismiss() and back must both leave
        // the dialog showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // Only the OK button closes the dialog, and it logs out.
        click(dialog, "tvw_tips_ok");
        waitFor(() -> last("logout event") != null && !dialog.isShowing());
        assertNull(UserDataManager.instance(app).getCurrentUser());
    }

    @Test
    public void realNamePromptOnlyForCurrentUnverifiedUser() throws Exception {
        connectWithoutPrompt(false);
        // A real-name message for another uid shows no dialog; after the ping barrier, the latest
        // dialog is still the closed login prompt.
        push("{'type':'real','code':1,'message':'请实名','data':{'uid':'99999'}}");
        pingAnswered();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        push("{'type':'real','code':1,'message':'请尽快实名认证','data':{'uid':'" + uid + "'}}");
        IdentifyVerifyDialog dialog = shown(IdentifyVerifyDialog.class);
        assertEquals("请尽快实名认证", ((TextView) view(dialog, "tvw_notice")).getText().toString());
        pingAnswered();
    }

    @Test
    public void unreachableServerKeepsOneHeartbeat() throws Exception {
        login(false);
        // Binding a port and then closing it gives an address where nothing listens.
        ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        closed.close();
        service.putExtra("targetHostAndPort", "127.0.0.1:" + closed.getLocalPort());
        run();
        // Three rounds of 30 simulated seconds give the service time to retry several times.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        }
        Thread.sleep(300);
        Object heartbeat = ReflectionHelpers.getField(services.get(0).get(), "mHeartRunnable");
        int scheduled = 0;
        // Walks the main looper's pending message list. Retries must leave exactly one heartbeat
        // queued, not one per attempt.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() == heartbeat) scheduled++;
        }
        assertEquals(1, scheduled);
    }

    @Test
    public void verifiedUserIsNeitherKickedNorPrompted() throws Exception {
        connectWithoutPrompt(false);
        QLGamePlatform.instance(app).sendBindIDCardRequest(app, "张三", "11010519491231002X", new SDKSimpleCallBack() {
            public void onSuccess(Object o) { }
            public void onFailed(String msg) { }
        });
        // Waits until the ID bind has marked the current user as verified.
        waitFor(() -> UserDataManager.instance(app).getCurrentUser().isAuth());
        Dialog before = ShadowDialog.getLatestDialog();
        push("{'type':'kick','code':1,'message':'下线'}");
        pingAnswered();
        push("{'type':'real','code':1,'message':'请实名','data':{'uid':'" + uid + "'}}");
        pingAnswered();
        // Neither the kick nor the real-name message may open a dialog for a verified user.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void payMessageReportedOnlyWithAdChannelFlag() throws Exception {
        connectWithoutPrompt(false);
        String pay = "{'type':'pay','code':1,'data':{'uid':'" + uid + "','money':'6','order_id':'QL%d'}}";
        // Sent while JRTT_FLAG is off; the ping barrier ensures it is handled before the flag is
        // turned on.
        push(String.format(pay, 0));
        pingAnswered();
        SDKParams.JRTT_FLAG = true;
        try {
            push(String.format(pay, 1));
            waitFor(() -> !server.requests("pay/report").isEmpty());
            // Only the order sent with the flag on, QL1, is the first one reported.
            assertEquals("QL1", server.requests("pay/report").get(0).get("order_id"));
        } finally {
            // The static flag is reset so it cannot leak into other tests.
            SDKParams.JRTT_FLAG = false;
        }
    }

    @Test
    public void kickUserOpensKickActivityWhoseButtonLogsOut() throws Exception {
        login(false);
        QLGameSDK.defaultSDK().kickUser("您已被强制下线");
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The started intent is run by building KickActivity from it.
        KickActivity kick = Robolectric.buildActivity(KickActivity.class, intent).setup().get();
        assertEquals("您已被强制下线", ((TextView) kick.findViewById(GetResIdUtil.getId(kick, "id", "kickMsg"))).getText().toString());
        assertTrue(kick.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        kick.findViewById(GetResIdUtil.getId(kick, "id", "sureButton")).performClick();
        waitFor(() -> last("logout event") != null);
        assertNull(UserDataManager.instance(app).getCurrentUser());
        // The sure button must log out, clear the current user and finish the activity.
        assertTrue(kick.isFinishing());
    }
}

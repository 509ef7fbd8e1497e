/*
 * Drives the SDK's platform layer against the test server from SdkTestBase through QLGameSDK and
 * QLGamePlatform, then checks two things: the callbacks the SDK fires and the requests the server
 * records. Every SDKCallback call becomes one string in calls, so a test reads results by
 * position. next(n) waits until more than n lines exist and returns the newest one, so each test
 * must count the callbacks that came before. init() must run first in every test, because it
 * starts the activity that user() and the managers use as their context. Asynchronous work such as
 * order polling, float-menu data, gift claims and binds is awaited through waitFor.
 */
package com.obmemex.sdklibrary.platform;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.SdkTestBase;
import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.LocalOrderInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.manager.FloatMenuDataManager;
import com.obmemex.sdklibrary.manager.OrderDataManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.notify.db.NotifyDAOImpl;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.service.OrderPollingService;
import com.obmemex.sdklibrary.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QLGamePlatformTest extends SdkTestBase {

    /** Records each SDKCallback call as one line. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Activity started by init(), passed as the context to every SDK call and manager lookup; it
     * stays null until init() runs.
     */
    private Activity game;

    /**
     * Turns each callback into one comparable string. onInit records the flag and whether an
     * InitInfo came, onLogin joins flag, url, code and sign with spaces, and onFailed puts the
     * error type's name before the message, as in "ERROR_LOGIN 密码错误".
     */
    private final SDKCallback recorder = new SDKCallback() {
        public void onInit(boolean ok, InitInfo info) { calls.add("init " + ok + " " + (info != null)); }
        public void onPay(boolean ok) { calls.add("pay " + ok); }
        public void onLogin(boolean ok, String url, String code, String sign) { calls.add("login " + ok + " " + url + " " + code + " " + sign); }
        public void onLogout(boolean ok) { calls.add("logout " + ok); }
        public void onFailed(ErrorEntity.ERROR_TYPE type, String msg) { calls.add(type + " " + msg); }
    };

    /**
     * Returns only once the first line, the onInit result, is recorded, so calls.get(0) holds the
     * init outcome in every test that calls this.
     */
    private void init() throws Exception {
        game = startGame().get();
        QLGameSDK.defaultSDK().init(game, recorder);
        waitFor(() -> !calls.isEmpty());
    }

    /** The newest callback line, once more than n have arrived. */
    private String next(int n) throws Exception {
        // Example: after init and one register, calls has two lines, so next(1) returns as soon as
        // the second arrives and yields the register's login line.
        waitFor(() -> calls.size() > n);
        return calls.get(calls.size() - 1);
    }

    private UserData user() {
        // The current user of the manager; it is null after logout, as
        // logoutTellsServerAndClearsUser asserts.
        return UserDataManager.instance(game).getCurrentUser();
    }

    @Test
    public void initReachesOnInitAndActivatesOncePerInstall() throws Exception {
        init();
        assertEquals("init true true", calls.get(0));
        assertEquals("1001", server.requests("sdk/init").get(0).get("game_id"));
        // The second init only counts as a later launch once FIRST_INSTALL_FLAG has cleared;
        // without this wait the check on sdk/active could race the first activation.
        waitFor(() -> !SDKParams.FIRST_INSTALL_FLAG);
        QLGameSDK.defaultSDK().init(game, recorder);
        // Waiting for the second onInit line lets the second init finish before the activation
        // requests are counted.
        next(1);
        assertEquals(1, server.requests("sdk/active").size());
    }

    @Test
    public void initFailureReportsError() throws Exception {
        // With the server stopped the init request fails, so the recorder gets two lines: onInit
        // with false and no info, then an ERROR_INIT failure.
        server.stop();
        init();
        waitFor(() -> calls.size() == 2);
        assertEquals("init false false", calls.get(0));
        assertTrue(calls.get(1).startsWith("ERROR_INIT "));
    }

    @Test
    public void registerThenLoginRightWrongAndEmpty() throws Exception {
        init();
        QLGamePlatform platform = QLGamePlatform.instance(game);
        platform.sendRegisterRequest(game, "player1", "abc123", null);
        // The login line carries the server's "user/verify" URL, followed by the code and sign.
        String line = next(1);
        assertTrue(line, line.startsWith("login true " + server.baseUrl() + "user/verify "));
        assertEquals("player1", user().getUserName());
        assertEquals("abc123", user().getPwd());
        // Kept so the later login can prove that the server issued a new token.
        String firstToken = user().getToken();

        // Registering the same name a second time must fail with ERROR_REGISTER instead of logging
        // in.
        platform.sendRegisterRequest(game, "player1", "abc123", null);
        assertEquals("ERROR_REGISTER 账号已存在", next(2));

        platform.sendLoginRequest(game, "player1", "abc123");
        assertTrue(next(3).startsWith("login true "));
        assertNotEquals(firstToken, user().getToken());
        // The login progress dialog must be dismissed once the response is handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
        // The user record saved under the uid must carry the same name as the current user.
        assertEquals("player1", UserDataManager.instance(game).getUserData(user().getUid()).getUserName());

        // A wrong password reports the same message through onFailed and through a toast.
        platform.sendLoginRequest(game, "player1", "wrong1");
        assertEquals("ERROR_LOGIN 密码错误", next(4));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // An empty password still produces a callback, an ERROR_LOGIN failure, so next(5) does not
        // hang.
        platform.sendLoginRequest(game, "player1", "");
        assertEquals("ERROR_LOGIN 请填写完整信息", next(5));
    }

    @Test
    public void phoneLoginWithIssuedCode() throws Exception {
        init();
        QLGamePlatform platform = QLGamePlatform.instance(game);
        // The reply to the type-1 code request reaches the test as a "verify code event" whose
        // BaseResponse state is "1".
        platform.sendVerifyCodeRequest(game, 1, "13900000000");
        waitFor(() -> last("verify code event") != null);
        assertEquals("1", ((BaseResponse) last("verify code event").getmEventData()).getState());
        platform.sendMobileLoginRequest(game, "13900000000", "x");
        assertEquals("ERROR_LOGIN 验证码错误", next(1));
        // lastCode returns the code the server issued for this number. Only that code logs in, and
        // it marks the user as phone-bound.
        platform.sendMobileLoginRequest(game, "13900000000", server.lastCode("13900000000"));
        assertTrue(next(2).startsWith("login true "));
        assertTrue(user().isPhone());
    }

    @Test
    public void logoutTellsServerAndClearsUser() throws Exception {
        init();
        String token = register("player2").getToken();
        // Consumes the register's login line, so next(2) below is the logout line.
        next(1);
        QLGameSDK.defaultSDK().logout(game);
        assertEquals("logout true", next(2));
        assertNull(user());
        assertEquals(token, server.requests("user/logout").get(0).get("token"));
    }

    @Test
    public void payKeepsUnpaidOrderLocallyAndPollsIt() throws Exception {
        init();
        PayInfo pay = new PayInfo();
        pay.setTotal_fee("600");
        pay.setExt("1|r1|cp1");
        QLGameSDK.defaultSDK().pay(game, pay);
        // Paying with no user logged in fails with ERROR_PAY as the first line after init.
        assertEquals("ERROR_PAY 请先登录", next(1));

        UserData u = register("player3");
        // Consumes the register's login line before the real pay call.
        next(2);
        QLGameSDK.defaultSDK().pay(game, pay);
        // The static mOrderInfo is set once the order exists, so waiting on it waits for the pay
        // request to return.
        waitFor(() -> QLGamePlatform.mOrderInfo != null);
        LocalOrderInfo order = QLGamePlatform.mOrderInfo;
        // Status "-1" is the unpaid state the order must have both on the server and in the local
        // store.
        assertEquals("-1", server.order(order.getOrder_id()).get("status"));
        assertEquals(u.getUid(), server.order(order.getOrder_id()).get("uid"));
        assertEquals("-1", OrderDataManager.instance(game).getOrderData(order.getOrder_id()).getStatus());
        assertEquals(1, OrderDataManager.instance(game).getUserOrderList(u.getUid()).size());
        assertSame(order, OrderDataManager.instance(game).getCurrentOrder());
        // Stores a map that holds only another order, then removes the new one. The other order
        // must still be found, so removal by id leaves other entries in place.
        LocalOrderInfo other = new LocalOrderInfo();
        other.setOrder_id("QL-other");
        LinkedHashMap<String, LocalOrderInfo> stored = new LinkedHashMap<>();
        stored.put("QL-other", other);
        OrderDataManager.instance(game).updateOrderMap(stored);
        OrderDataManager.instance(game).removeOrderData(order.getOrder_id());
        assertSame(other, OrderDataManager.instance(game).getOrderData("QL-other"));
        // Other services may be started first, so intents are skipped until the polling service's
        // intent, which carries the order as "orderInfo".
        Intent service;
        do {
            service = shadowOf(game.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(OrderPollingService.class.getName()));
        assertEquals(order.getOrder_id(), ((LocalOrderInfo) service.getSerializableExtra("orderInfo")).getOrder_id());

        // Robolectric doesn't run started services: run it, then let five seconds pass a cycle
        OrderPollingService polling = Robolectric.buildService(OrderPollingService.class, service).create().startCommand(0, 1).get();
        // Each cycle waits until the heartbeat runnable is posted and no InitThread is alive. It
        // then moves sendTime back 5000 ms and idles the main looper five seconds, so one poll
        // runs and loopTime goes 1, 2, 3.
        for (int cycle = 1; cycle <= 3; cycle++) {
            waitFor(() -> ((Handler) ReflectionHelpers.getField(polling, "mHeartHandler")).hasCallbacks(ReflectionHelpers.getField(polling, "mHeartRunnable"))
                    && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("$InitThread")));
            ReflectionHelpers.setField(polling, "sendTime", (long) ReflectionHelpers.getField(polling, "sendTime") - 5000);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(cycle, (int) ReflectionHelpers.getField(polling, "loopTime"));
        }
    }

    @Test
    public void loginOpensScreenSubmitsPostAndFloatShows() throws Exception {
        init();
        QLGameSDK.defaultSDK().login(game);
        // login() only opens LoginActivity; the test then logs in through register().
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        UserData u = register("player4");
        SubmitServerData srv = new SubmitServerData();
        srv.setServer_id("s1");
        QLGameSDK.defaultSDK().submitServerData(game, srv);
        SubmitRoleData role = new SubmitRoleData();
        role.setServer_id("s1");
        role.setRole_name("剑客");
        QLGameSDK.defaultSDK().submitRoleData(game, role);
        // The two submits are sent asynchronously, so the test waits until both requests have
        // arrived, in either order.
        waitFor(() -> server.requests("game/submit_role").size() == 1 && server.requests("game/select_server").size() == 1);
        assertEquals(u.getUid(), server.requests("game/select_server").get(0).get("uid"));
        assertEquals("剑客", server.requests("game/submit_role").get(0).get("role_name"));
        QLGameSDK.defaultSDK().showFloatMenu(game);
        // Showing the float menu must post a "show float" event.
        assertNotNull(last("show float"));
    }

    @Test
    public void giftsNoticesUpdateAndGiftClaim() throws Exception {
        init();
        // A "9.9.9" update with three bytes makes the update check find a newer version, which
        // raises the update flag.
        server.setUpdate("9.9.9", 1, new byte[]{1, 2, 3});
        FloatMenuDataManager data = FloatMenuDataManager.instance(game);
        final List<String> flags = new ArrayList<>();
        // The assertion below expects the flags in call order, gift then notify then update, each
        // with an unread value of true.
        data.addNewMessageCallBack(new FloatMenuDataManager.NewMessageCallback() {
            public void onCheckGiftNewMessage(boolean unread) { flags.add("gift " + unread); }
            public void onCheckNotifyNewMessage(boolean unread) { flags.add("notify " + unread); }
            public void onCheckSdkUpdateNewMessage(boolean unread) { flags.add("update " + unread); }
        });
        final List<Object> got = new ArrayList<>();
        SDKSimpleCallBack cb = new SDKSimpleCallBack() {
            public void onSuccess(Object o) { got.add(o); }
            public void onFailed(String msg) { got.add(msg); }
        };
        data.getGiftData(cb);
        waitFor(() -> got.size() == 1);
        // The server's gift list has three entries.
        assertEquals(3, ((List) got.get(0)).size());
        data.getNotifyData(cb, 1);
        waitFor(() -> got.size() == 2);
        // Fetching notices stores them, so page 1 of 10 read from NotifyDAOImpl must start with
        // the welcome notice.
        assertEquals("欢迎来到游戏", NotifyDAOImpl.getInstance(game).getNotify(1, 10).get(0).getTitle());
        data.getUpdateData();
        waitFor(() -> flags.size() == 3);
        assertEquals("[gift true, notify true, update true]", flags.toString());

        register("player5");
        // The first claim of gift 10 succeeds with state "1". The second reaches onFailed with the
        // already-claimed message.
        QLGamePlatform.instance(game).receiveGift(game, 10, cb);
        waitFor(() -> got.size() == 3);
        assertEquals("1", ((BaseResponse) got.get(2)).getState());
        QLGamePlatform.instance(game).receiveGift(game, 10, cb);
        waitFor(() -> got.size() == 4);
        assertEquals("已领取过该礼包", got.get(3));
    }

    @Test
    public void bindsAndPasswordUpdateStoredUser() throws Exception {
        init();
        UserData user = register("player6");
        QLGamePlatform platform = QLGamePlatform.instance(game);
        final List<Object> got = new ArrayList<>();
        SDKSimpleCallBack cb = new SDKSimpleCallBack() {
            public void onSuccess(Object o) { got.add("ok"); }
            public void onFailed(String msg) { got.add(msg); }
        };
        // An ID number of "123" is rejected by format, and the auth flag must stay false.
        platform.sendBindIDCardRequest(game, "张三", "123", cb);
        waitFor(() -> got.size() == 1);
        assertEquals("身份证号格式错误", got.get(0));
        assertFalse(user().isAuth());
        platform.sendBindIDCardRequest(game, "张三", "11010119900101123X", cb);
        platform.sendVerifyCodeRequest(game, 2, "13800000000");
        // Waits for both the ID bind result and the issued type-2 code before the phone bind,
        // which needs that code.
        waitFor(() -> got.size() == 2 && server.lastCode("13800000000") != null);
        platform.sendBindPhoneRequest(game, "13800000000", server.lastCode("13800000000"), cb);
        platform.sendChangePwdRequest(game, "abc123", "xyz789", cb);
        waitFor(() -> got.size() == 4);
        assertEquals("[ok, ok, ok]", got.subList(1, 4).toString());
        // Clearing the singleton makes the next instance() call build a new manager, so the checks
        // read what it loads, not the cached user.
        ReflectionHelpers.setStaticField(UserDataManager.class, "udm", null);
        UserData stored = UserDataManager.instance(game).getUserData(user.getUid());
        assertTrue(stored.isAuth() && stored.isPhone());
        assertEquals("xyz789", stored.getPwd());
        platform.sendVerifyCodeRequest(game, 1, "13800000000");
        waitFor(() -> server.lastCode("13800000000") != null);
        platform.sendMobileLoginRequest(game, "13800000000", server.lastCode("13800000000"));
        waitFor(() -> last("mobile login event") != null);
        // A later phone login must not overwrite the stored password with an older one; it must
        // keep "xyz789".
        assertEquals("xyz789", UserDataManager.instance(game).getLastUserData().getPwd());
    }
}

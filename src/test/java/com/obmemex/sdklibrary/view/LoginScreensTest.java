/*
 * Robolectric tests of the login screens: LoginActivity opened through QLGameSDK.login, plus
 * AutoLoginActivity and TLActivity. Each host shows fragments in content_view and hides the
 * previous one instead of removing it. Every test starts the game and inits the SDK with a
 * callback that records init, login and failure events in calls. view() and shown() therefore look
 * only at the visible fragment, and click() idles the main looper so each transaction finishes
 * before the next check. The tests cover register, stored-user login, wrong password, phone and
 * visitor login, and the back history of all three hosts.
 */
package com.obmemex.sdklibrary.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsavex.android.MyGameMainActivity;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.SdkTestBase;
import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AutoLoginActivity;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.activity.TLActivity;
import com.obmemex.sdklibrary.view.fragment.ForgetPwdTip1Fragment;
import com.obmemex.sdklibrary.view.fragment.LoginFragment;
import com.obmemex.sdklibrary.view.fragment.MobileLoginFragment;
import com.obmemex.sdklibrary.view.fragment.RegisterFragment;
import com.obmemex.sdklibrary.view.fragment.TLFragment;
import com.obmemex.sdklibrary.view.fragment.VisitorFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test must call startAndInit() first, because the helpers use the game it starts.
 */
public class LoginScreensTest extends SdkTestBase {
    private MyGameMainActivity game;
    /**
     * Entries have the form "init true", "login true" or the failure type followed by its message.
     */
    private final List<String> calls = new ArrayList<>();

    /** The game started and QLGameSDK inited, as the game does before it opens the login. */
    private void startAndInit() throws Exception {
        game = startGame().get();
        QLGameSDK.defaultSDK().init(game, new SDKCallback() {
            public void onInit(boolean ok, InitInfo info) { calls.add("init " + ok); }
            public void onPay(boolean ok) { }
            public void onLogin(boolean ok, String url, String code, String sign) { calls.add("login " + ok); }
            public void onLogout(boolean ok) { }
            public void onFailed(ErrorEntity.ERROR_TYPE type, String msg) { calls.add(type + " " + msg); }
        });
        // The login screen is opened only after the init callback has reported success.
        waitFor(() -> calls.contains("init true"));
    }

    private LoginActivity openLogin() {
        // login() only records an intent here, so its target is checked before the activity is
        // built and set up.
        QLGameSDK.defaultSDK().login(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The view of that id on the fragment shown (the hosts keep hidden fragments in the same container). */
    private static <T extends View> T view(Activity a, String id) {
        // Hidden fragments stay attached and can share ids; tvw_visitor_login, for example, is on
        // both LoginFragment and VisitorFragment. The search takes the first visible child of
        // content_view that holds the id, and falls back to the whole activity for views outside
        // it, such as ivw_back and ivw_close.
        int res = GetResIdUtil.getId(a, "id", id);
        ViewGroup c = a.findViewById(GetResIdUtil.getId(a, "id", "content_view"));
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i).findViewById(res);
            if (c.getChildAt(i).getVisibility() == View.VISIBLE && v != null) {
                return (T) v;
            }
        }
        return a.findViewById(res);
    }

    private static void click(Activity a, String id) {
        // performClick returns false when the view has no click listener, and the id is then the
        // failure message.
        assertTrue(id, view(a, id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    private static Class<?> shown(Activity a) {
        // Returns the first fragment in manager order that is not hidden, or null if all are
        // hidden.
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f.getClass();
            }
        }
        return null;
    }

    /** Logged in: LoginActivity closed, the float over the game, the greeting, the game told. */
    private void assertLoggedIn(LoginActivity login, String name) throws Exception {
        // A finished login closes the activity, toasts a greeting with the name, adds the float
        // button to the game window and reports login true.
        waitFor(() -> login.isFinishing());
        assertEquals("欢迎回来，" + name, ShadowToast.getTextOfLatestToast());
        assertNotNull(game.getWindow().getDecorView().findViewById(GetResIdUtil.getId(game, "id", "tvw_float_button")));
        assertTrue(calls.contains("login true"));
    }

    @Test
    public void registerThenLoginFromStoredLastUser() throws Exception {
        startAndInit();
        LoginActivity login = openLogin();
        // The first open, with no stored user, starts on phone login. The account-login link then
        // leads to the register form.
        assertEquals(MobileLoginFragment.class, shown(login));
        click(login, "tvw_account_login");
        click(login, "tvw_register");
        assertEquals(RegisterFragment.class, shown(login));
        type(login, "edt_register_account", "player1");
        type(login, "edt_register_pwd", "abc123");
        click(login, "tvw_register");
        assertLoggedIn(login, "player1");
        assertNotNull(last("register event"));

        // Clearing calls keeps the first "login true" from satisfying the second check.
        calls.clear();
        LoginActivity again = openLogin();
        // With a stored last user, login opens on the account form, filled with that user's name
        // and password.
        assertEquals(LoginFragment.class, shown(again));
        assertEquals("player1", ((TextView) view(again, "edt_username")).getText().toString());
        assertEquals("abc123", ((TextView) view(again, "et_login_password")).getText().toString());
        click(again, "tvw_login");
        assertLoggedIn(again, "player1");
        assertEquals("player1", UserDataManager.instance(game).getCurrentUser().getUserName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndKeepsScreen() throws Exception {
        startAndInit();
        // After a wrong password, the failure callback gets ERROR_LOGIN with the server's message.
        // The same message is toasted and the screen stays on the login form.
        register("player2");
        LoginActivity login = openLogin();
        type(login, "et_login_password", "wrong123");
        click(login, "tvw_login");
        waitFor(() -> calls.contains("ERROR_LOGIN 密码错误"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(LoginFragment.class, shown(login));
    }

    @Test
    public void phoneLoginWithIssuedCode() throws Exception {
        startAndInit();
        LoginActivity login = openLogin();
        type(login, "edt_tel", "13900001111");
        click(login, "tvw_get_verify_code");
        assertEquals("60S后可重新发送", ((TextView) view(login, "tvw_get_verify_code")).getText().toString());
        waitFor(() -> server.lastCode("13900001111") != null);
        type(login, "edt_verify_code", server.lastCode("13900001111"));
        click(login, "tvw_mobile_login");
        // A phone login uses the phone number as the user name in the greeting.
        assertLoggedIn(login, "13900001111");
        assertNotNull(last("mobile login event"));
    }

    @Test
    public void visitorLogin() throws Exception {
        startAndInit();
        LoginActivity login = openLogin();
        click(login, "tvw_account_login");
        // The same id is clicked twice: on LoginFragment it opens VisitorFragment, and there it
        // logs in.
        click(login, "tvw_visitor_login");
        assertEquals(VisitorFragment.class, shown(login));
        click(login, "tvw_visitor_login");
        UserData[] user = new UserData[1];
        // The one-slot array lets the lambda keep the user it reads. A visitor is not
        // authenticated, and the greeting uses the generated name.
        waitFor(() -> (user[0] = UserDataManager.instance(game).getCurrentUser()) != null);
        assertFalse(user[0].isAuth());
        assertLoggedIn(login, user[0].getUserName());
    }

    @Test
    public void loginActivityBackWalksHistoryAndCloseFinishes() throws Exception {
        startAndInit();
        LoginActivity login = openLogin();
        // The back button sits outside the fragments and is hidden while the root screen shows.
        View back = view(login, "ivw_back");
        assertEquals(View.GONE, back.getVisibility());
        // [phone, login, visitor] -> back -> login, the history [phone, login]
        click(login, "tvw_account_login");
        click(login, "tvw_visitor_login");
        assertEquals(View.VISIBLE, back.getVisibility());
        click(login, "ivw_back");
        assertEquals(LoginFragment.class, shown(login));
        assertEquals(View.VISIBLE, back.getVisibility());
        click(login, "ivw_back");
        assertEquals(MobileLoginFragment.class, shown(login));
        assertEquals(View.GONE, back.getVisibility());
        assertFalse(login.isFinishing());
        // Close finishes the activity even at the root, where back alone does not.
        click(login, "ivw_close");
        assertTrue(login.isFinishing());
    }

    @Test
    public void autoLoginAndTlHostsNavigateBack() throws Exception {
        startAndInit();
        // Without a stored user the auto-login host opens on register. After a registration it
        // opens on login, with the visitor entry hidden.
        AutoLoginActivity auto = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
        assertEquals(RegisterFragment.class, shown(auto));
        register("player3");
        auto = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
        assertEquals(LoginFragment.class, shown(auto));
        assertEquals(View.GONE, view(auto, "tvw_visitor_login").getVisibility());
        // [login, forget, phone] -> back -> forget, then login
        click(auto, "tvw_forget_pwd");
        assertEquals(ForgetPwdTip1Fragment.class, shown(auto));
        click(auto, "tvw_phone_login");
        assertEquals(MobileLoginFragment.class, shown(auto));
        // Each back returns to the previous screen of the history, and at the root the back button
        // hides again.
        click(auto, "ivw_back");
        assertEquals(ForgetPwdTip1Fragment.class, shown(auto));
        click(auto, "ivw_back");
        assertEquals(LoginFragment.class, shown(auto));
        assertEquals(View.GONE, view(auto, "ivw_back").getVisibility());
        click(auto, "ivw_close");
        assertTrue(auto.isFinishing());

        // The TL host fills in the stored user name. Back at its only screen keeps it open on
        // TLFragment, and its login still sends the login event.
        TLActivity tl = Robolectric.buildActivity(TLActivity.class).setup().get();
        assertEquals("player3", ((TextView) view(tl, "edt_username")).getText().toString());
        tl.back();
        assertEquals(TLFragment.class, shown(tl));
        assertFalse(tl.isFinishing());
        click(tl, "tvw_login");
        waitFor(() -> last("login event") != null);
    }

    @Test
    public void tlBackReturnsToEachEarlierScreen() throws Exception {
        startAndInit();
        TLActivity tl = Robolectric.buildActivity(TLActivity.class).setup().get();
        // [login, second, third] -> back -> second, back -> login
        for (int i = 0; i < 2; i++) {
            // Each pass pushes a new TLFragment, and the idle runs its transaction before the next
            // one.
            tl.changeView(new TLFragment());
            shadowOf(Looper.getMainLooper()).idle();
        }
        tl.back();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments stay in add order, with the first screen at index 0. After one back index 1 is
        // visible, and after the next index 0 is visible while 1 and 2 are hidden.
        List<android.app.Fragment> fragments = tl.getFragmentManager().getFragments();
        assertFalse(fragments.get(1).isHidden());
        tl.back();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragments.get(0).isHidden());
        assertTrue(fragments.get(1).isHidden() && fragments.get(2).isHidden());
    }
}

/*
 * Robolectric tests of AccountDialog, the dialog that hosts account content pages. login() starts
 * the game, inits QLGameSDK with a callback that records only logouts, and registers a user.
 * openAccount() then puts AccountUserContent into the dialog through ContentViewManager. The
 * helpers fetch the dialog from SDKViewManager's map on every call, so each lookup sees whatever
 * page is current. send() resets toasts and returns the first toast that follows a form click. The
 * tests cover page navigation and back, logout, phone binding and its countdown, password change,
 * id binding, the pay page with the recharge list, and link handling in the web page.
 */
package com.obmemex.sdklibrary.view;

import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsavex.android.MyGameMainActivity;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.SdkTestBase;
import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseDialog;
import com.obmemex.sdklibrary.view.contentView.AccountUserContent;
import com.obmemex.sdklibrary.view.contentView.AccountWebContent;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers only work after login() or startGame() has set game.
 */
public class AccountDialogTest extends SdkTestBase {
    private MyGameMainActivity game;
    /**
     * Holds "logout true" or "logout false" entries from the callback, for
     * logoutLogsOutAndClosesTheDialog to wait on.
     */
    private final List<String> calls = new ArrayList<>();

    /** The game started, the SDK initialised and a user logged in. */
    private void login(String name) throws Exception {
        game = startGame().get();
        // Only onLogout records anything, and the other callbacks are left empty.
        QLGameSDK.defaultSDK().init(game, new SDKCallback() {
            public void onInit(boolean ok, InitInfo info) { }
            public void onPay(boolean ok) { }
            public void onLogin(boolean ok, String url, String code, String sign) { }
            public void onLogout(boolean ok) { calls.add("logout " + ok); }
            public void onFailed(ErrorEntity.ERROR_TYPE type, String msg) { }
        });
        waitFor(() -> last("init finish") != null);
        register(name);
    }

    /** The float's account entry: AccountUserContent in AccountDialog. */
    private void openAccount() {
        // Shows the content under the key AccountDialog's simple name, the same key dialog() reads
        // from the view manager's map.
        ContentViewManager.instance().showContentIntoView(AccountDialog.class.getSimpleName(), new AccountUserContent(game));
    }

    private BaseDialog dialog() {
        // Returns null once the dialog is gone from the map, as it is after logout.
        return SDKViewManager.instance(game.getApplication()).getDialogMap().get("AccountDialog");
    }

    private <T extends View> T view(String id) {
        // Looked up again on every call, so after a page switch it finds the new page's views. It
        // fails with a null dialog.
        return dialog().findViewById(GetResIdUtil.getId(game, "id", id));
    }

    private void click(String id) throws Exception {
        view(id).performClick();
        // Unlike send(), this expects no toast, so its wait condition holds at once.
        waitFor(() -> true);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Sends a form and waits for the toast that answers it. */
    private String send(String button) throws Exception {
        // Clearing old toasts stops an earlier toast from satisfying the wait, so the text
        // returned belongs to this click.
        ShadowToast.reset();
        view(button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void entriesOpenTheirPagesAndBackReturns() throws Exception {
        login("page01");
        openAccount();
        assertEquals("个人中心", text("tvw_title"));
        assertEquals("用户名：page01", text("tvw_account_name"));
        assertEquals(View.GONE, view("ivw_back").getVisibility());
        // Each pair is an entry id on the user page and the title its page must show.
        String[][] entries = {{"tvw_bind_phone", "绑定手机"}, {"tvw_change_pwd", "修改密码"}, {"tvw_id_verify", "实名认证"},
                {"tvw_recharge_list", "充值记录"}, {"tvw_my_gift", "我的礼包"}, {"tvw_service_center", "客服中心"}};
        for (String[] entry : entries) {
            click(entry[0]);
            assertEquals(entry[1], text("tvw_title"));
            assertEquals(View.VISIBLE, view("ivw_back").getVisibility());
            if (entry[0].equals("tvw_my_gift")) {
                // The gift page fills from the server, so the row is waited for before its name is
                // read.
                waitFor(() -> view("tvw_gift_name") != null);
                assertEquals("新手礼包", text("tvw_gift_name"));
            }
            if (entry[0].equals("tvw_service_center")) {
                // Contacting support first fails with a toast because the app package is not
                // installed. After the package is installed through the shadow package manager,
                // the click starts an activity whose data is KEFU_URL + KEFU_QQ.
                assertEquals("客服QQ：800100200", text("tvw_service_qq"));
                click("tvw_contact_service");
                assertEquals("请在手机上安装QQ", ShadowToast.getTextOfLatestToast());
                PackageInfo qq = new PackageInfo();
                qq.packageName = "com.tencent.mobileqq";
                shadowOf(game.getPackageManager()).installPackage(qq);
                click("tvw_contact_service");
                assertEquals(SDKParams.KEFU_URL + SDKParams.KEFU_QQ, shadowOf(game).getNextStartedActivity().getDataString());
            }
            // Back returns to the user page and hides the back button again, so the next entry
            // starts from the same state.
            click("ivw_back");
            assertEquals("个人中心", text("tvw_title"));
            assertEquals(View.GONE, view("ivw_back").getVisibility());
        }
    }

    @Test
    public void logoutLogsOutAndClosesTheDialog() throws Exception {
        login("out01");
        openAccount();
        // The dialog is kept here because dialog() returns null once logout has removed it.
        BaseDialog dialog = dialog();
        click("tvw_logout");
        waitFor(() -> calls.contains("logout true"));
        assertEquals(1, server.requests("user/logout").size());
        assertNull(UserDataManager.instance(game).getCurrentUser());
        assertFalse(dialog.isShowing());
        assertNull(dialog());
    }

    @Test
    public void bindPhoneWithIssuedCode() throws Exception {
        login("phone01");
        openAccount();
        click("tvw_bind_phone");
        // Empty fields are refused locally, so neither the code request nor the bind request
        // reaches the server.
        assertEquals("请输入正确的手机号", send("tvw_get_verify_code"));
        assertEquals("请输入正确的手机号或验证码", send("tvw_bind_phone_ok"));
        assertTrue(server.requests("user/verify_code").isEmpty());
        assertTrue(server.requests("user/bind_phone").isEmpty());

        type("edt_tel", "13911112222");
        click("tvw_get_verify_code");
        // Requesting a code starts the 60-second countdown and disables the button until it ends.
        assertEquals("60S后可重新发送", text("tvw_get_verify_code"));
        assertFalse(view("tvw_get_verify_code").isClickable());
        waitFor(() -> server.lastCode("13911112222") != null);
        // With the code field still empty the local check answers. A wrong code such as 1234 gets
        // the server's refusal, and only the issued code binds the phone.
        assertEquals("请输入正确的手机号或验证码", send("tvw_bind_phone_ok"));
        type("edt_verify_code", "1234");
        assertEquals("验证码错误", send("tvw_bind_phone_ok"));
        type("edt_verify_code", server.lastCode("13911112222"));
        assertEquals("手机绑定成功", send("tvw_bind_phone_ok"));
        assertTrue(UserDataManager.instance(game).getCurrentUser().isPhone());

        // Advancing the main looper by 60 seconds runs the countdown to its end, so the label and
        // clickability return.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", text("tvw_get_verify_code"));
        assertTrue(view("tvw_get_verify_code").isClickable());
    }

    @Test
    public void changePasswordSendsOldAndNew() throws Exception {
        login("pwd01");
        openAccount();
        click("tvw_change_pwd");
        type("edt_old_pwd", "abc123");
        // With only the old password filled, or with a new one of 2 characters (below the 6 to 16
        // range), the form is refused locally and no request is sent.
        assertEquals("请输入原密码和新密码", send("tvw_confirm_change"));
        type("edt_new_pwd", "12");
        assertEquals("密码格式不正确，请输入6-16位字母或数字", send("tvw_confirm_change"));
        assertTrue(server.requests("user/change_pwd").isEmpty());
        type("edt_old_pwd", "wrong1");
        type("edt_new_pwd", "new456");
        // A wrong old password gets the server's refusal. The test expects abc123 to be the
        // registered password, and the stored password then becomes new456.
        assertEquals("原密码错误", send("tvw_confirm_change"));
        type("edt_old_pwd", "abc123");
        assertEquals("密码修改成功", send("tvw_confirm_change"));
        assertEquals("new456", UserDataManager.instance(game).getCurrentUser().getPwd());
    }

    @Test
    public void bindIdSendsNameAndNumber() throws Exception {
        login("id01");
        openAccount();
        click("tvw_id_verify");
        type("edt_id_num", "110101199001011234");
        // A number without a name and a 4-digit number are refused before any request; a name with
        // an 18-digit number binds and marks the user authenticated.
        assertEquals("请输入姓名和身份证号", send("tvw_verify_id"));
        assertTrue(server.requests("user/bind_id").isEmpty());
        type("edt_real_name", "张三");
        type("edt_id_num", "1101");
        assertEquals("身份证号格式错误", send("tvw_verify_id"));
        type("edt_id_num", "110101199001011234");
        assertEquals("身份证绑定成功", send("tvw_verify_id"));
        assertTrue(UserDataManager.instance(game).getCurrentUser().isAuth());
    }

    @Test
    public void payShowsThePayPageAndTheRechargeListKeepsTheUnpaidOrder() throws Exception {
        login("pay01");
        PayInfo pay = new PayInfo();
        pay.setServer_id("1");
        pay.setRole_id("r1");
        // total_fee is 600 and the recharge list shows 6.00, a fee in hundredths: 600 / 100 =
        // 6.00.
        pay.setTotal_fee("600");
        QLGameSDK.defaultSDK().pay(game, pay);
        waitFor(() -> dialog() != null && dialog().isShowing());
        // The order id comes from the static order info that the pay flow stores on
        // QLGamePlatform.
        String orderId = QLGamePlatform.mOrderInfo.getOrder_id();
        assertEquals("支付", text("tvw_title"));
        // The pay page loads pay/page with that order id appended.
        assertEquals(server.baseUrl() + "pay/page?order_id=" + orderId, shadowOf((WebView) view("webView")).getLastLoadedUrl());
        click("ivw_close");

        openAccount();
        click("tvw_recharge_list");
        LinearLayout list = view("ll_order_list");
        assertEquals(1, list.getChildCount());
        // The unpaid order still appears in the list, and the empty label is hidden.
        assertEquals("订单号 " + orderId + "  金额 6.00元", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, view("tvw_order_empty").getVisibility());

        click("ivw_close");
        // After logout through the platform's operate_logout command, a new user's recharge list
        // is empty, so the list follows the current user.
        QLGamePlatform.instance(game).execute(game, "operate_logout", null);
        register("pay02");
        waitFor(() -> UserDataManager.instance(game).getCurrentUser() != null);
        openAccount();
        click("tvw_recharge_list");
        assertEquals(0, ((LinearLayout) view("ll_order_list")).getChildCount());
        assertEquals(View.VISIBLE, view("tvw_order_empty").getVisibility());
    }

    @Test
    public void webPageLinksLoadInThePage() throws Exception {
        game = startGame().get();
        // A web page built directly, without a dialog, to check how its WebViewClient handles
        // links.
        View page = new AccountWebContent.Builder(game, "支付", server.baseUrl() + "pay/page").build().getView();
        WebView web = page.findViewById(GetResIdUtil.getId(game, "id", "webView"));
        // Returning false leaves the link to the WebView, so same-site links load inside the page.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "pay/page?order_id=1"));
    }
}

/*
 * Robolectric tests that drive the in-game account center from the float menu and check its
 * results against the test server. Each test calls play() first, which starts the game, inits the
 * SDK through the game's bridge object, registers a user and waits for the float's data. The
 * helpers then read the game and decor fields that play() set. Menu clicks record an
 * AccountActivity intent, which open() builds; clicks and page lookups idle the main looper so
 * that posted work runs before each assertion. Between them the tests cover tab selection, gift
 * claiming, notices, the user pages and the red dots.
 */
package com.obmemex.sdklibrary.view;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsavex.android.MyGameMainActivity;
import com.dalsavex.android.QuluPlatformSDK;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.SdkTestBase;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.FloatMenuDataManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.notify.db.NotifyDAOImpl;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;
import com.obmemex.sdklibrary.widget.redDot.RedDotRadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test depends on play() having run, because the helpers read the game and decor fields it
 * fills.
 */
public class AccountCenterTest extends SdkTestBase {
    /**
     * Null until play() runs, and used as the launcher whose next started activity open() reads.
     */
    private MyGameMainActivity game;
    /**
     * The game window's decor view, which holds the float button, its menu and its red dot.
     */
    private View decor;

    /** The game starts, inits through the bridge and logs in; the float shows with its data loaded. */
    private void play() throws Exception {
        game = startGame().get();
        // Reads the game's private mPlatformSDK field and calls init on it, so init goes through
        // the game's own bridge object instead of QLGameSDK.
        ReflectionHelpers.<QuluPlatformSDK>getField(game, "mPlatformSDK")._QdinitSDK();
        // register must come after the recorded init finish event, so this wait orders the two
        // steps.
        waitFor(() -> last("init finish") != null);
        register("player1");
        decor = game.getWindow().getDecorView();
        // Waits until the float red dot is visible, the first page of ten stored notices holds
        // exactly one entry, and exactly one sdk/update request has been sent. Tests can then
        // count from that state: one stored notice, and gift and notice dots on.
        waitFor(() -> find(decor, "vw_float_red_dot").getVisibility() == View.VISIBLE
                && NotifyDAOImpl.getInstance(game).getNotify(1, 10).size() == 1 && server.requests("sdk/update").size() == 1);
    }

    private static <T extends View> T find(View v, String id) {
        // Resolves the id by its name at run time, because the SDK looks up its resources by
        // string. Returns null when no view under v has that id, and the generic cast is
        // unchecked.
        return v.findViewById(GetResIdUtil.getId(RuntimeEnvironment.getApplication(), "id", id));
    }

    private static String text(View v, String id) {
        return ((TextView) find(v, id)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        // Idling the main looper runs what the click posted, such as fragment commits, dialog
        // shows and activity starts, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Item 0 opens the personal-center dialog, and items 1 to 4 start AccountActivity on one tab
     * each (floatOpensEachEntry shows both cases).
     */
    private void menu(int item) {
        click(find(decor, "tvw_float_button"));
        click(((ViewGroup) find(decor, "llt_float_menu")).getChildAt(item));
    }

    private ActivityController<AccountActivity> open(int item) {
        menu(item);
        // Under Robolectric the menu click only records the intent. Building from that intent and
        // calling setup() runs create, start and resume, so the activity shows the tab the intent
        // asks for.
        return Robolectric.buildActivity(AccountActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static View root(AccountActivity a) {
        return a.getWindow().getDecorView();
    }

    /** The shown tab page, once its pending transaction has run. */
    private static View page(AccountActivity a) {
        // A tab switch commits its fragment through the looper, so without this idle
        // mCurrentFragment could still be the previous page.
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.<BaseV4Fragment>getField(a, "mCurrentFragment").getView();
    }

    @Test
    public void floatOpensEachEntry() throws Exception {
        play();
        // The float root is the button's grandparent, and its visibility shows whether the float
        // is hidden while AccountActivity lives.
        View floatRoot = (View) find(decor, "tvw_float_button").getParent().getParent();
        // Each pair is the radio-button id and the expected title, for menu item i at index i - 1.
        String[][] tabs = {{"rdrb_gift", "礼包"}, {"rdrb_notify", "公告"}, {"rdrb_service", "客服中心"}, {"rdrb_update", "关于"}};
        for (int i = 1; i <= 4; i++) {
            ActivityController<AccountActivity> c = open(i);
            assertTrue(((RedDotRadioButton) find(root(c.get()), tabs[i - 1][0])).isChecked());
            assertEquals(tabs[i - 1][1], text(root(c.get()), "title_view"));
            assertEquals(View.GONE, floatRoot.getVisibility());
            // Tearing the activity down must bring the float back, so the next loop pass can open
            // the float again.
            c.pause().stop().destroy();
            assertEquals(View.VISIBLE, floatRoot.getVisibility());
        }
        menu(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AccountDialog && dialog.isShowing());
        assertEquals("个人中心", text(dialog.getWindow().getDecorView(), "tvw_title"));
    }

    @Test
    public void giftClaimThroughHolder() throws Exception {
        play();
        // Gift 11 starts with zero stock, so the second row must load as already out and disabled.
        server.setGiftStock(11, 0);
        AccountActivity acc = open(1).get();
        // The gift rows sit one level below rvw_gift, inside its first child.
        ViewGroup rows = (ViewGroup) ((ViewGroup) find(root(acc), "rvw_gift")).getChildAt(0);
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("已经领完了", text(rows.getChildAt(1), "tvw_is_received"));
        assertFalse(find(rows.getChildAt(1), "tvw_is_received").isEnabled());

        // Zero stock for gift 10 makes the first claim fail with a toast, and the row stays
        // claimable.
        server.setGiftStock(10, 0);
        click(find(rows.getChildAt(0), "tvw_is_received"));
        waitFor(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("马上领取", text(rows.getChildAt(0), "tvw_is_received"));
        // With stock 5 the second claim succeeds: the row turns disabled, its result line shows,
        // and the cached first gift records 2.
        server.setGiftStock(10, 5);
        click(find(rows.getChildAt(0), "tvw_is_received"));
        waitFor(() -> "已领取".equals(text(rows.getChildAt(0), "tvw_is_received")));
        assertFalse(find(rows.getChildAt(0), "tvw_is_received").isEnabled());
        assertEquals(View.VISIBLE, find(rows.getChildAt(0), "tvw_receive_result").getVisibility());
        assertEquals(2, CacheManager.instance(acc).getGiftCache().get(0).isReceived());

        // The third row opens the real-name dialog instead of sending a request, so only the two
        // claims on row 0 count toward the 2 requests.
        click(find(rows.getChildAt(2), "tvw_is_received"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AccountDialog && dialog.isShowing());
        assertEquals("实名认证", text(dialog.getWindow().getDecorView(), "tvw_title"));
        assertEquals(2, server.requests("user/receive_gift").size());

        // After the menu click a single row remains, named as asserted below.
        click(find(root(acc), "tvw_menu"));
        assertEquals(1, rows.getChildCount());
        assertEquals("新手礼包", text(rows.getChildAt(0), "tvw_gift_name"));
    }

    @Test
    public void noticesStoredPrunedAndRead() throws Exception {
        play();
        // One notice was stored by play(). The server now adds two and drops notice 1, so 1 + 2 -
        // 1 = 2 stored notices shows that the dropped one is pruned locally.
        server.addNotice("活动开启", "首充双倍");
        server.addNotice("停服维护", "明早八点");
        server.removeNotice(1);
        AccountActivity acc = open(2).get();
        NotifyDAOImpl dao = NotifyDAOImpl.getInstance(acc);
        waitFor(() -> dao.getNotify(1, 10).size() == 2);
        ViewGroup list = find(root(acc), "llt_notify");
        // The newest notice comes first, and each unread title carries the unread prefix.
        assertEquals("[未读] 停服维护", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("[未读] 活动开启", ((TextView) list.getChildAt(1)).getText().toString());
        RedDotRadioButton tab = find(root(acc), "rdrb_notify");
        assertTrue(tab.isRedDotVisible());

        // Opening a notice shows its alert, stores isRead 1 and drops the prefix. The tab dot
        // stays while the other notice is unread and clears only after both are opened.
        click(list.getChildAt(0));
        assertEquals("停服维护", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, dao.getNotify(1, 10).get(0).getIsRead());
        assertEquals("停服维护", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(tab.isRedDotVisible());
        click(list.getChildAt(1));
        assertFalse(tab.isRedDotVisible());
    }

    @Test
    public void userPagesBindPhoneAndIdAndLogOut() throws Exception {
        play();
        AccountActivity acc = open(3).get();
        // The account tab lives on the service page opened by item 3.
        click(find(root(acc), "rdrb_account"));
        assertEquals("用户名：player1", text(page(acc), "tvw_account_name"));
        UserData user = UserDataManager.instance(acc).getCurrentUser();

        // Binding without a code is refused with a toast. Requesting a code starts the 60-second
        // label, and binding with the issued code marks the phone bound.
        click(find(page(acc), "tvw_bind_phone"));
        View page = page(acc);
        ((EditText) find(page, "edt_tel")).setText("13800000001");
        click(find(page, "tvw_bind_phone"));
        assertEquals("请输入正确的手机号或验证码", ShadowToast.getTextOfLatestToast());
        click(find(page, "tvw_get_verify_code"));
        waitFor(() -> server.lastCode("13800000001") != null);
        assertEquals("60S后可重新发送", text(page, "tvw_get_verify_code"));
        ((EditText) find(page, "edt_verify_code")).setText(server.lastCode("13800000001"));
        click(find(page, "tvw_bind_phone"));
        // user is the object fetched before binding, so this wait passes only if binding updates
        // that same instance.
        waitFor(user::isPhone);
        assertTrue(ShadowToast.showedToast("绑定成功"));
        // After binding, the shown page is the account page again.
        assertNotNull(find(page(acc), "tvw_account_name"));

        click(find(page(acc), "tvw_id_verify"));
        page = page(acc);
        ((EditText) find(page, "edt_username")).setText("张三");
        ((EditText) find(page, "edt_identify_num")).setText("11010519491231002X");
        click(find(page, "tvw_bind_id"));
        waitFor(user::isAuth);
        assertTrue(ShadowToast.showedToast("身份证绑定成功"));

        // Back on the id page returns to the account page, where logout clears the current user
        // and finishes the activity.
        click(find(page, "back"));
        click(find(page(acc), "tvw_logout"));
        waitFor(() -> last("logout event") != null);
        assertNull(UserDataManager.instance(acc).getCurrentUser());
        assertTrue(acc.isFinishing());
    }

    @Test
    public void redDotsFollowFloatMenuData() throws Exception {
        play();
        AccountActivity acc = open(3).get();
        RedDotRadioButton gift = find(root(acc), "rdrb_gift");
        RedDotRadioButton notify = find(root(acc), "rdrb_notify");
        RedDotRadioButton update = find(root(acc), "rdrb_update");
        assertTrue(gift.isRedDotVisible() && notify.isRedDotVisible());
        assertFalse(update.isRedDotVisible());

        // The server now offers an update. showFloatMenu reloads the float data, which turns the
        // update dot on and the gift dot off while the notify dot stays on.
        server.setUpdate("9.9.9", 1, new byte[]{1});
        QLGameSDK.defaultSDK().showFloatMenu(game);
        waitFor(() -> update.isRedDotVisible() && !gift.isRedDotVisible());
        assertTrue(notify.isRedDotVisible());

        FloatMenuDataManager manager = FloatMenuDataManager.instance(acc);
        // The float dot stays visible while the notify state is still set, and clears once both
        // update and notify are refreshed off.
        manager.refreshUpdateState(false);
        assertEquals(View.VISIBLE, find(decor, "vw_float_red_dot").getVisibility());
        manager.refreshNotifyState(false);
        assertEquals(View.GONE, find(decor, "vw_float_red_dot").getVisibility());
        assertFalse(update.isRedDotVisible() || notify.isRedDotVisible());
    }
}

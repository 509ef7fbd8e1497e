/*
 * Checks SDK rules that need no server: listener registration and dispatch in SDKEventManager, and
 * the date, password, phone and input-format checks in CommonUtil. It also checks the symmetric
 * list difference, and that saved users reload from app-private storage after the UserDataManager
 * singleton is dropped.
 */
package com.obmemex.sdklibrary;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.CommonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;

public class SdkRulesTest extends SdkTestBase {

    @Test
    public void eventManagerAddsReplacesRemovesAndDispatches() {
        SDKEventManager manager = SDKEventManager.instance();
        List<String> got = new ArrayList<>();
        // Listeners are keyed by tag, so adding under an existing tag replaces the old listener,
        // and only the second one receives "two".
        manager.addEventListener("a", e -> got.add("first:" + e.getmEventType()));
        manager.distribute(new SDKEvent<>("one", null));
        manager.addEventListener("a", e -> got.add("second:" + e.getmEventType()));
        manager.distribute(new SDKEvent<>("two", null));
        manager.removeEventListener("a");
        manager.distribute(new SDKEvent<>("three", null));
        assertEquals(Arrays.asList("first:one", "second:two"), got);
        // listeners that remove themselves while an event is dispatched
        for (String tag : Arrays.asList("b", "c", "d")) {
            manager.addEventListener(tag, e -> {
                got.add(tag);
                manager.removeEventListener(tag);
            });
        }
        manager.distribute(new SDKEvent<>("four", null));
        manager.distribute(new SDKEvent<>("five", null));
        // The order among b, c and d isn't fixed, so only the set is compared. A total of five
        // (two earlier plus three) shows that none fired twice.
        assertEquals(new HashSet<>(Arrays.asList("b", "c", "d")), new HashSet<>(got.subList(2, got.size())));
        assertEquals(5, got.size());
    }

    @Test
    public void nextDayRule() {
        // Two seconds apart across midnight counts as the next day, and ten hours apart within one
        // day does not. A null first time gives false.
        assertTrue(CommonUtil.isNextDay("2026-12-11 23:59:59", "2026-12-12 00:00:01"));
        assertFalse(CommonUtil.isNextDay("2026-12-12 01:00:00", "2026-12-12 11:00:00"));
        assertFalse(CommonUtil.isNextDay(null, "2026-12-12 11:00:00"));
    }

    @Test
    public void passwordAndPhoneRules() {
        // abc123 (6 characters) passes, while a 5-character password, one containing a space and a
        // 17-character one all fail.
        assertTrue(CommonUtil.isPasswordCorrect("abc123"));
        assertFalse(CommonUtil.isPasswordCorrect("abc12"));
        assertFalse(CommonUtil.isPasswordCorrect("abc 123"));
        assertFalse(CommonUtil.isPasswordCorrect("a1234567890123456"));
        // In these cases a phone number must have 11 digits and start with 1.
        assertTrue(CommonUtil.isPhoneNumber("13900000000"));
        assertFalse(CommonUtil.isPhoneNumber("23900000000"));
        assertFalse(CommonUtil.isPhoneNumber("1390000000"));
    }

    @Test
    public void checkFormatToastsTheReason() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(CommonUtil.checkFormat(context, "", "abc123"));
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtil.checkFormat(context, "player", ""));
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // A too-short password fails as well; its toast text isn't checked.
        assertFalse(CommonUtil.checkFormat(context, "player", "12"));
        assertTrue(CommonUtil.checkFormat(context, "player", "abc123"));
    }

    @Test
    public void listDifferenceIsSymmetric() {
        // Only elements found in exactly one list, 1 and 4, are kept; the order isn't asserted.
        List<Integer> diff = CommonUtil.getListDifferent(Arrays.asList(1, 2, 3), Arrays.asList(2, 3, 4));
        assertEquals(new HashSet<>(Arrays.asList(1, 4)), new HashSet<>(diff));
    }

    @Test
    public void usersSurviveReload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserData first = new UserData();
        first.setUid("11");
        first.setUserName("alice");
        first.setPwd("abc123");
        first.setAuth(true);
        UserData second = new UserData();
        second.setUid("12");
        second.setUserName("bob");
        second.setPhone(true);
        UserDataManager.instance(context).updateUserData(first);
        UserDataManager.instance(context).updateUserData(second);
        // kept in the app's own files, not on shared storage
        assertTrue(new File(context.getFilesDir(), "QLGAME/userInfo/user").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "QLGAME").exists());

        Field field = UserDataManager.class.getDeclaredField("udm");
        field.setAccessible(true);
        // Nulling the singleton makes the next instance call load the users from disk.
        field.set(null, null);
        UserDataManager reloaded = UserDataManager.instance(context);
        assertEquals(2, reloaded.getUserList().size());
        // bob, saved last, is the last user, and alice's password and auth flag survive the round
        // trip.
        assertEquals("bob", reloaded.getLastUserData().getUserName());
        assertTrue(reloaded.getLastUserData().isPhone());
        assertEquals("abc123", reloaded.getUserData("11").getPwd());
        assertTrue(reloaded.getUserData("11").isAuth());
    }
}

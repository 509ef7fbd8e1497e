/*
 * Checks the launcher path into the game: the build's game parameters, the bridge the game
 * activity creates, and the splash image shown before the game starts. It also checks how
 * SplashActivity handles a denied permission request: it asks again when a rationale may be shown,
 * and otherwise shows a settings prompt. Denials are fed in by calling onRequestPermissionsResult
 * directly, after answer has cleared Activity's pending-request flag.
 */
package com.dalsavex.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.SdkTestBase;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends SdkTestBase {

    @Test
    public void launcherReachesGameWithBridge() {
        assertEquals("1001", GameParams.GAME_ID);
        assertEquals("landscape", GameParams.SDK_SPLASH);
        MyGameMainActivity game = startGame().get();
        // Starting with permissions granted sets PERMISSION_FLAG, which SdkTestBase resets to
        // false before each test.
        assertTrue(SDKParams.PERMISSION_FLAG);
        assertNotNull(game.mPlatformSDK);
        assertEquals("7", game.mPlatformSDK._QdgetPlatformSetting("sdk.distId"));
        // The init state stays 0 until _QdinitSDK is called.
        assertEquals(0, game.mPlatformSDK._QdgetSDKInitState());
    }

    @Test
    public void splashShowsImageBeforeGame() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permissions are granted, but the main looper isn't advanced, so the splash shows its
        // image and hasn't yet started the game.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LinearLayout content = (LinearLayout) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content.getChildAt(0) instanceof ImageView);
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The framework clears its pending request before it hands the user's answer to the activity. */
    private static void answer(SplashActivity splash) {
        // The field is private to Activity, so it is set through reflection.
        ReflectionHelpers.setField(android.app.Activity.class, splash, "mHasCurrentPermissionsRequest", false);
    }

    @Test
    public void deniedPermissionIsAskedAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertNotNull(first);
        // A rationale of true means the user may still be asked, so the denial is expected to lead
        // to a new request rather than a dialog.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answer(splash);
        splash.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A different request object shows that the permissions were requested again.
        assertNotSame(first, shadow.getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(SDKParams.PERMISSION_FLAG);
    }

    @Test
    public void permissionRefusedForGoodShowsRationale() {
        // The rationale is left false here, so the denial counts as final and the settings dialog
        // appears.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        answer(splash);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("权限设置提醒", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("获取手机信息"));
        assertFalse(SDKParams.PERMISSION_FLAG);
    }
}

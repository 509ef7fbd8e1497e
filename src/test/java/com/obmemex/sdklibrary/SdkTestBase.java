/*
 * Serves as the base for the Robolectric tests. Before each test it nulls the static fields listed
 * in SINGLETONS by reflection, resets PERMISSION_FLAG, starts a new local server and points
 * ql.sdk.baseUrl at it. It then records every SDK event in events. Helpers let tests wait on the
 * main looper, find recorded events, register an account, and start the game through the splash
 * screen.
 */
package com.obmemex.sdklibrary;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalsavex.android.MyGameMainActivity;
import com.dalsavex.android.SplashActivity;
import com.obmemex.sdkserver.SdkServerStandIn;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.QLGamePlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh server stand-in and fresh SDK singletons for every test, an event recorder,
 * and the game's start from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Each pair is a class name and a static field name. If a name stops matching, every test
     * fails at setup with a reflection exception. A static left off this list carries its state
     * from one test into the next.
     */
    private static final String[][] SINGLETONS = {
            {"com.obmemex.sdklibrary.QLGameSDK", "mGameSDK"},
            {"com.obmemex.sdklibrary.QLGameSDK", "mCurrentContext"},
            {"com.obmemex.sdklibrary.event.SDKEventManager", "mEventManager"},
            {"com.obmemex.sdklibrary.view.SDKViewManager", "mViewManager"},
            {"com.obmemex.sdklibrary.platform.QLGamePlatform", "mPlatform"},
            {"com.obmemex.sdklibrary.platform.QLGamePlatform", "mOrderInfo"},
            {"com.obmemex.sdklibrary.platform.QLGamePlatformHelper", "mHelper"},
            {"com.obmemex.sdklibrary.manager.UserDataManager", "udm"},
            {"com.obmemex.sdklibrary.manager.OrderDataManager", "mOrderManager"},
            {"com.obmemex.sdklibrary.manager.FloatMenuDataManager", "mFloatDataManager"},
            {"com.obmemex.sdklibrary.manager.CacheManager", "mCacheManager"},
            {"com.obmemex.sdklibrary.notify.db.NotifyDAOImpl", "mInstance"},
            {"com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager", "mInstance"},
            {"com.obmemex.sdklibrary.view.contentView.AccountGiftContentView", "mInstance"},
            {"com.obmemex.sdklibrary.view.contentView.AccountServiceContentView", "mInstance"},
            {"com.obmemex.sdklibrary.util.PermissionUtil", "mListener"},
    };

    protected SdkServerStandIn server;
    protected final List<SDKEvent> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Clearing must come before addEventListener below, otherwise the recorder would be
        // registered on an event manager that is about to be dropped.
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        SDKParams.PERMISSION_FLAG = false;
        server = new SdkServerStandIn();
        server.start();
        // BridgeTest changes this property to point at a closed port and force a failed init.
        System.setProperty("ql.sdk.baseUrl", server.baseUrl());
        // Recording starts after the reset, so events holds only this test's events, in arrival
        // order.
        SDKEventManager.instance().addEventListener("test", events::add);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 400 rounds of 25 ms, about 10 s. The looper is idled before each check so
        // posted results are delivered first.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** The newest recorded event of the type, or null. */
    protected SDKEvent last(String type) {
        // Searches from the end, so the newest matching event wins.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getmEventType().equals(type)) {
                return events.get(i);
            }
        }
        return null;
    }

    private int count(String type) {
        int n = 0;
        for (SDKEvent event : events) {
            if (event.getmEventType().equals(type)) {
                n++;
            }
        }
        return n;
    }

    /** Registers a new account through the SDK; it becomes the current user. */
    protected UserData register(String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Taking the count first makes a second registration in the same test wait for its own
        // event rather than an earlier one.
        int before = count("register event");
        QLGamePlatform.instance(context).sendRegisterRequest(context, name, "abc123", null);
        waitFor(() -> count("register event") > before);
        return UserDataManager.instance(context).getCurrentUser();
    }

    /** The start: the launcher with the permissions granted, its splash, then the game's main activity. */
    protected ActivityController<MyGameMainActivity> startGame() {
        // Granting both permissions up front lets the splash move on without a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper clock by 1.5 s so the splash's pending start of the game runs.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric records started activities instead of launching them, so the splash's intent
        // is replayed into MyGameMainActivity here.
        return Robolectric.buildActivity(MyGameMainActivity.class, next).setup();
    }
}

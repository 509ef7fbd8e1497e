/*
 * Runs the whole start as one Robolectric test with native graphics, so views really render. It
 * launches the game, runs init and login through the bridge, and builds LoginActivity from the
 * intent the game started. It then switches to visitor login, taps it, and saves a PNG of each
 * step under target/screens/.
 */
package com.dalsavex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obmemex.sdklibrary.SdkTestBase;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the server stand-in, the launcher, then the game script's part —
 * the bridge's _QdinitSDK and _QdopenLogin — with a PNG of each screen under target/screens/.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends SdkTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + server.baseUrl());
        MyGameMainActivity game = startGame().get();
        save(game, "1-game");

        QuluPlatformSDK bridge = game.mPlatformSDK;
        bridge._QdinitSDK();
        // Any state other than 2 ends the wait, so a failed init still lets the screens be
        // captured.
        waitFor(() -> bridge._QdgetSDKInitState() != 2);

        bridge._QdopenLogin("");
        Intent login = shadowOf(game).getNextStartedActivity();
        // Robolectric only records started activities, so the recorded intent is built into a real
        // LoginActivity here.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // A condition that is already true just idles the main looper once, so pending layout and
        // posted work run before the capture.
        waitFor(() -> true);
        save(loginActivity, "2-login");

        loginActivity.changeViewVisitorLogin();
        waitFor(() -> true);
        save(loginActivity, "3-visitor-login");
        click(loginActivity, "tvw_visitor_login");
        waitFor(() -> bridge._QdgetLoginState("") != 2);
        save(game.getWindow().getDecorView(), "4-logged-in");
        // A dialog still showing after login is captured too, with a file name taken from its
        // class.
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) {
            save(prompt.getWindow().getDecorView(), "5-" + prompt.getClass().getSimpleName());
        }
    }

    private void click(Activity activity, String id) {
        activity.getWindow().getDecorView().findViewById(GetResIdUtil.getId(activity, "id", id)).performClick();
    }

    private void save(Activity activity, String name) throws Exception {
        save(activity.getWindow().getDecorView(), name);
    }

    private void save(View root, String name) throws Exception {
        // A view that hasn't been laid out has size 0, but a bitmap needs at least 1×1, so both
        // sides are clamped to 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file);
    }
}

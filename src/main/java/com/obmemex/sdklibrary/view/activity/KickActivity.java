/*
 * Shows a forced-logout dialog over a blurred background, using the text held in kickMsg. Its
 * confirm button logs the user out through QLGameSDK and then closes the screen through
 * SDKViewManager, or calls finish() when no manager was obtained.
 */
package com.obmemex.sdklibrary.view.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.base.BaseActivity;
import com.obmemex.sdklibrary.view.base.BlurBehind;

public class KickActivity extends BaseActivity {

    private TextView msgText;
    private Button sureButton;
    private FrameLayout container;
    private SDKViewManager mViewManager;
    private static Context mKickActivity;
    /**
     * Static so a caller can set the message before this screen starts; initView copies it into
     * the text view once.
     */
    public static String kickMsg = "强制下线";

    public KickActivity() {
        super(TYPE.TYPE_CENTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BlurBehind.getInstance()
                .withAlpha(80)
                .withFilterColor(Color.parseColor("#f0f6ff"))
                .setBackground(this);
    }

    @Override
    protected void initData() {

        // Prefers the SDK's current context and falls back to this activity when that is null;
        // only its application context is used to get the view manager.
        mKickActivity = QLGameSDK.getCurrentContext();
        SelfLog.e("KickActivity = " + mKickActivity);
        if (mKickActivity == null) {
            mKickActivity = this;
        }

        mViewManager = SDKViewManager.instance((Application) mKickActivity.getApplicationContext());


    }

    @Override
    protected void initView() {
        container = findView("content_view");

        msgText = findView("kickMsg");
        sureButton = findView("sureButton");

        msgText.setText(kickMsg);
    }

    @Override
    protected void initListener() {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before the screen closes and receives the SDK's current context
                // rather than this activity.
                QLGameSDK.defaultSDK().logout(QLGameSDK.getCurrentContext());
                if (mViewManager != null)
                    mViewManager.killActivity(KickActivity.class);
                else {
                    SelfLog.e("只消除Kick");
                    finish();
                }
            }
        });
    }

    @Override
    protected String setLayoutName() {
        return "dialog_kick";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns false without calling super, so the Activity default that calls onBackPressed on
     * release of the back key does not run here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}

/*
 * Launch screen whose splash-end hook opens MyGameMainActivity and finishes itself, so back does
 * not return here.
 */
package com.dalsavex.android;

import android.content.Intent;

import com.obmemex.sdklibrary.QLSplashActivity;

/**
 * 游戏启动页：权限与闪屏结束后进入游戏主界面
 */
public class SplashActivity extends QLSplashActivity {

    @Override
    public void onSplashStop() {
        startActivity(new Intent(this, MyGameMainActivity.class));
        finish();
    }
}

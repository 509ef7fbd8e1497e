/*
 * Account login page that reuses AutoLoginFragment's views and click handling. It adds links to
 * register, reset the password, log in by phone and, under LoginActivity only, log in as a
 * visitor. Each link calls the host activity's matching changeView method.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.view.activity.AutoLoginActivity;
import com.obmemex.sdklibrary.view.activity.LoginActivity;

/**
 * 账号登录：AutoLoginFragment加上宿主提供的注册、忘记密码、手机登录和游客登录入口
 */
public class LoginFragment extends AutoLoginFragment {

    private TextView mTvwRegister;
    private TextView mTvwForgetPwd;
    private TextView mTvwPhoneLogin;
    private TextView mTvwVisitorLogin;

    @Override
    protected void initView(View view) {
        // The parent's views are set up first; this page then finds its own links in the same
        // layout.
        super.initView(view);
        mTvwRegister = findView("tvw_register");
        mTvwForgetPwd = findView("tvw_forget_pwd");
        mTvwPhoneLogin = findView("tvw_phone_login");
        mTvwVisitorLogin = findView("tvw_visitor_login");
        // 只有LoginActivity有游客登录界面
        if (!(getActivity() instanceof LoginActivity)) {
            mTvwVisitorLogin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        // The parent's listeners are kept, and the four links share this fragment as their click
        // listener.
        super.initListener();
        mTvwRegister.setOnClickListener(this);
        mTvwForgetPwd.setOnClickListener(this);
        mTvwPhoneLogin.setOnClickListener(this);
        mTvwVisitorLogin.setOnClickListener(this);
    }

    @Override
    protected String setLayoutName() {
        return "fragment_login";
    }

    @Override
    public void onClick(View v) {
        // Parent handling runs for every click, including the links below; the links then switch
        // pages through the host.
        super.onClick(v);
        Activity activity = getActivity();
        if (activity instanceof LoginActivity) {
            LoginActivity host = (LoginActivity) activity;
            if (v == mTvwRegister) {
                host.changeViewRegister();
            } else if (v == mTvwForgetPwd) {
                host.changeViewPwdReset();
            } else if (v == mTvwPhoneLogin) {
                host.changeViewPhoneRegister();
            } else if (v == mTvwVisitorLogin) {
                host.changeViewVisitorLogin();
            }
        } else if (activity instanceof AutoLoginActivity) {
            // AutoLoginActivity has no visitor branch because initView hides that link under this
            // host.
            AutoLoginActivity host = (AutoLoginActivity) activity;
            if (v == mTvwRegister) {
                host.changeViewRegister();
            } else if (v == mTvwForgetPwd) {
                host.changeViewPwdReset();
            } else if (v == mTvwPhoneLogin) {
                host.changeViewPhoneRegister();
            }
        }
    }
}

/*
 * Phone login page. The user enters a phone number, requests a verification code and submits both.
 * Requests go out through mPlatform, and the switch back to account login is requested from the
 * host activity. mCountDown is bound to the get-code button and stopped when the fragment is
 * destroyed.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.view.activity.AutoLoginActivity;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.widget.VerifyCodeCountDown;

/**
 * 手机号验证码登录，获取验证码后60秒倒计时
 */
public class MobileLoginFragment extends BaseV4Fragment implements View.OnClickListener {

    private EditText mEdtTel;
    private EditText mEdtVerifyCode;
    private TextView mTvwGetVerifyCode;
    private TextView mTvwLogin;
    private TextView mTvwAccountLogin;

    private VerifyCodeCountDown mCountDown;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mEdtTel = findView("edt_tel");
        mEdtVerifyCode = findView("edt_verify_code");
        mTvwGetVerifyCode = findView("tvw_get_verify_code");
        mTvwLogin = findView("tvw_mobile_login");
        mTvwAccountLogin = findView("tvw_account_login");
        // The countdown drives the get-code button and exists only after initView.
        mCountDown = new VerifyCodeCountDown(mTvwGetVerifyCode);
    }

    @Override
    protected void initListener() {
        mTvwGetVerifyCode.setOnClickListener(this);
        mTvwLogin.setOnClickListener(this);
        mTvwAccountLogin.setOnClickListener(this);
    }

    @Override
    protected String setLayoutName() {
        return "fragment_mobile_login";
    }

    @Override
    public void onClick(View v) {
        if (v == mTvwGetVerifyCode) {
            sendVerifyCode();
        } else if (v == mTvwLogin) {
            login();
        } else if (v == mTvwAccountLogin) {
            Activity activity = getActivity();
            if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).changeViewLogin();
            } else if (activity instanceof AutoLoginActivity) {
                ((AutoLoginActivity) activity).changeViewLogin();
            }
        }
    }

    private void login() {
        String tel = mEdtTel.getText().toString().trim();
        String verifyCode = mEdtVerifyCode.getText().toString().trim();
        // Login is sent only when the trimmed number passes CommonUtil.isPhoneNumber and a code
        // has been entered. If either check fails, one combined toast is shown.
        if (CommonUtil.isPhoneNumber(tel) && !TextUtils.isEmpty(verifyCode)) {
            mPlatform.sendMobileLoginRequest(getActivity(), tel, verifyCode);
        } else {
            Toast.makeText(getActivity(), "请输入正确的手机号或验证码", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendVerifyCode() {
        String tel = mEdtTel.getText().toString().trim();
        // The countdown starts right after the request is sent, and only for a valid number. An
        // invalid entry shows a toast and leaves the countdown idle.
        if (CommonUtil.isPhoneNumber(tel)) {
            mPlatform.sendVerifyCodeRequest(getActivity(), 1, tel);
            mCountDown.start();
        } else {
            Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard covers a fragment destroyed before initView created the countdown; stop ends
        // the countdown along with the page.
        if (mCountDown != null) {
            mCountDown.stop();
        }
    }
}

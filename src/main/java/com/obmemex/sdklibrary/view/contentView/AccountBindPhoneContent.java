/*
 * Phone-binding page with one click handler for two buttons. The get-code button validates the
 * number, calls sendVerifyCodeRequest with the fixed value 2 and starts a countdown on itself. The
 * bind button validates both the number and the code, then sends the bind request, toasting only
 * failures. onDestroy stops the countdown.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.widget.VerifyCodeCountDown;

/**
 * 绑定手机页：发送验证码后60秒倒计时，成功提示由QLGameSDK的"bind mobile event"给出
 */
public class AccountBindPhoneContent extends BaseContentView implements View.OnClickListener {
    private EditText mEdtTel;
    private EditText mEdtVerifyCode;
    private TextView mTvwGetVerifyCode;
    private TextView mTvwBind;
    private VerifyCodeCountDown mCountDown;

    public AccountBindPhoneContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(
                GetResIdUtil.getId(context, "layout", "content_account_bind_phone"), null, false));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mEdtTel = (EditText) findView("edt_tel");
        mEdtVerifyCode = (EditText) findView("edt_verify_code");
        mTvwGetVerifyCode = (TextView) findView("tvw_get_verify_code");
        mTvwBind = (TextView) findView("tvw_bind_phone_ok");
        // The countdown drives the get-code button, so it is created once that view has been
        // found.
        mCountDown = new VerifyCodeCountDown(mTvwGetVerifyCode);
    }

    @Override
    protected void initListener() {
        mTvwGetVerifyCode.setOnClickListener(this);
        mTvwBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String tel = mEdtTel.getText().toString().trim();
        // Only these two views get this listener, so any click that is not the get-code button is
        // treated as the bind button.
        if (v == mTvwGetVerifyCode) {
            if (CommonUtil.isPhoneNumber(tel)) {
                mPlatform.sendVerifyCodeRequest(mContext, 2, tel);
                // The countdown starts right after the request is sent, without waiting for a
                // reply.
                mCountDown.start();
            } else {
                Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String verifyCode = mEdtVerifyCode.getText().toString().trim();
        // The number is checked again at bind time because it may have been edited after the code
        // was sent.
        if (!CommonUtil.isPhoneNumber(tel) || TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(mContext, "请输入正确的手机号或验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        mPlatform.sendBindPhoneRequest(mContext, tel, verifyCode, toastOnFailure());
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the button once the page is discarded.
        mCountDown.stop();
    }

    @Override
    public String getName() {
        return "绑定手机";
    }
}

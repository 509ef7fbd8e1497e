/*
 * Change-password page. It requires both fields to be filled and the new password to pass
 * CommonUtil.isPasswordCorrect, then sends the old and new values through the platform's change
 * request, toasting only failures.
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

/**
 * 修改密码页：成功提示由QLGameSDK的"change pwd event"给出
 */
public class AccountChangePwdContent extends BaseContentView implements View.OnClickListener {
    private EditText mEdtOldPwd;
    private EditText mEdtNewPwd;
    private TextView mTvwConfirm;

    public AccountChangePwdContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(
                GetResIdUtil.getId(context, "layout", "content_account_change_pwd"), null, false));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mEdtOldPwd = (EditText) findView("edt_old_pwd");
        mEdtNewPwd = (EditText) findView("edt_new_pwd");
        mTvwConfirm = (TextView) findView("tvw_confirm_change");
    }

    @Override
    protected void initListener() {
        mTvwConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both values are trimmed, so leading and trailing spaces are never sent.
        String oldPwd = mEdtOldPwd.getText().toString().trim();
        String newPwd = mEdtNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            Toast.makeText(mContext, "请输入原密码和新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        //新密码须能用于账号登录
        if (!CommonUtil.isPasswordCorrect(newPwd)) {
            Toast.makeText(mContext, "密码格式不正确，请输入6-16位字母或数字", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the new password is checked against the format; the old one is sent exactly as
        // typed after trimming.
        mPlatform.sendChangePwdRequest(mContext, oldPwd, newPwd, toastOnFailure());
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public String getName() {
        return "修改密码";
    }
}

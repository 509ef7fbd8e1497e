/*
 * Registration page. It reads the account and password, lets CommonUtil.checkFormat reject bad
 * input, and hands valid pairs to the host activity's register method.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.view.activity.AutoLoginActivity;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

/**
 * 账号注册界面，注册请求由宿主发出
 */
public class RegisterFragment extends BaseV4Fragment implements View.OnClickListener {

    private EditText mEdtAccount;
    private EditText mEdtPwd;
    private TextView mTvwRegister;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mEdtAccount = findView("edt_register_account");
        mEdtPwd = findView("edt_register_pwd");
        mTvwRegister = findView("tvw_register");
    }

    @Override
    protected void initListener() {
        mTvwRegister.setOnClickListener(this);
    }

    @Override
    protected String setLayoutName() {
        return "fragment_register";
    }

    @Override
    public void onClick(View v) {
        // The fields are taken as typed, without trimming.
        String account = mEdtAccount.getText().toString();
        String pwd = mEdtPwd.getText().toString();
        // On a false result nothing else happens here; any message is left to checkFormat.
        if (!CommonUtil.checkFormat(getActivity(), account, pwd)) {
            return;
        }
        Activity activity = getActivity();
        // Only LoginActivity and AutoLoginActivity can register; under another host a tap with
        // valid input does nothing.
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).register(account, pwd);
        } else if (activity instanceof AutoLoginActivity) {
            ((AutoLoginActivity) activity).register(account, pwd);
        }
    }
}

/*
 * Forgot-password hint page. It shows the service QQ and offers a switch to phone login, which it
 * requests from whichever login activity hosts it.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.view.activity.AutoLoginActivity;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

/**
 * 忘记密码提示：联系客服QQ，或改用手机号登录
 */
public class ForgetPwdTip1Fragment extends BaseV4Fragment {

    private TextView mTvwTips;
    private TextView mTvwPhoneLogin;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mTvwTips = findView("tvw_forget_tips");
        mTvwPhoneLogin = findView("tvw_phone_login");
        // The text is built once from SDKParams.KEFU_QQ when the view is created.
        mTvwTips.setText("忘记密码请联系客服QQ：" + SDKParams.KEFU_QQ + "\n也可使用手机号验证码登录");
    }

    @Override
    protected void initListener() {
        mTvwPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Only LoginActivity and AutoLoginActivity can take the switch; under any other
                // host the tap does nothing.
                if (activity instanceof LoginActivity) {
                    ((LoginActivity) activity).changeViewPhoneRegister();
                } else if (activity instanceof AutoLoginActivity) {
                    ((AutoLoginActivity) activity).changeViewPhoneRegister();
                }
            }
        });
    }

    @Override
    protected String setLayoutName() {
        return "fragment_forget_pwd_tip1";
    }
}

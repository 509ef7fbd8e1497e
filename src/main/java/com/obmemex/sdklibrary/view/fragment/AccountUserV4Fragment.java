/*
 * Personal page of AccountActivity. It shows the current user's name and passes each tap to the
 * host: swapping in the phone binding or identity fragment, or logging out.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

/**
 * 账号中心的个人中心页：用户名、绑定手机、实名认证、退出登录
 */
public class AccountUserV4Fragment extends BaseV4Fragment implements View.OnClickListener {
    private TextView mTvwAccountName;
    private TextView mTvwBindPhone;
    private TextView mTvwIdVerify;
    private TextView mTvwLogout;

    @Override
    protected String setLayoutName() {
        return "fragment_account_center";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View rootView) {
        mTvwAccountName = findView("tvw_account_name");
        mTvwBindPhone = findView("tvw_bind_phone");
        mTvwIdVerify = findView("tvw_id_verify");
        mTvwLogout = findView("tvw_logout");
        // The name is read once, when the view is created, and is not refreshed afterwards.
        mTvwAccountName.setText("用户名：" + UserDataManager.instance(getActivity()).getCurrentUser().getUserName());
    }

    @Override
    protected void initListener() {
        mTvwBindPhone.setOnClickListener(this);
        mTvwIdVerify.setOnClickListener(this);
        mTvwLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cast requires the fragment to be hosted by AccountActivity, whose changeView
        // replaces this page.
        AccountActivity parent = (AccountActivity) getActivity();
        if (v.getId() == GetResIdUtil.getId(parent, "id", "tvw_bind_phone")) {
            parent.changeView(new BindPhoneV4Fragment());
        } else if (v.getId() == GetResIdUtil.getId(parent, "id", "tvw_id_verify")) {
            parent.changeView(new BindIdV4Fragment());
        } else if (v.getId() == GetResIdUtil.getId(parent, "id", "tvw_logout")) {
            // The logout request goes through mPlatform while the activity is still alive, and
            // then the account activity is closed.
            mPlatform.execute(parent, "operate_logout", null);
            parent.finish();
        }
    }
}

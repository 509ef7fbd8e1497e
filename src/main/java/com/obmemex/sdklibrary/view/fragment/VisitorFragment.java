/*
 * Shows the visitor login screen built from the fragment_visitor layout and hands a tap on
 * tvw_visitor_login to the shared platform object. initListener depends on initView having already
 * looked the view up, otherwise setOnClickListener would run on null.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

/**
 * 游客登录界面，游客即未实名认证(isAuth为false)的用户
 */
public class VisitorFragment extends BaseV4Fragment {

    private TextView mTvwVisitorLogin;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mTvwVisitorLogin = findView("tvw_visitor_login");
    }

    @Override
    protected void initListener() {
        mTvwVisitorLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request receives the hosting activity rather than the fragment.
                mPlatform.sendVisitorLoginRequest(getActivity());
            }
        });
    }

    @Override
    protected String setLayoutName() {
        return "fragment_visitor";
    }
}

/*
 * Pre-fills a login form with the last saved user's name and password. Tapping the login text
 * checks both fields with CommonUtil.checkFormat and then sends a login request through the
 * platform. initData must run before initView, because initView reads mLoginUser.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

public class AutoLoginFragment extends BaseV4Fragment implements View.OnClickListener
{
	private EditText mEdtUserName;
	private EditText mEdtPwd;
	private TextView mTvwLogin;
	private RelativeLayout mUserNameLayout;

	/**
	 * Stays null when no user has been saved; both fields are then given null text and show empty.
	 */
	private UserData mLoginUser;

	@Override
	protected void initData()
	{
		UserData userData = UserDataManager.instance(getActivity()).getLastUserData();
		if(userData != null)
			mLoginUser = userData;
	}

	@Override
	protected void initView(View view)
	{
		mTvwLogin = findView("tvw_login");
		mEdtUserName = findView("edt_username");
		mEdtPwd = findView("et_login_password");
		mUserNameLayout = findView("rlt_username");

		mEdtUserName.setText(mLoginUser == null?null : mLoginUser.getUserName());
		mEdtPwd.setText(mLoginUser != null ? mLoginUser.getPwd():null);
	}

	@Override
	protected void initListener()
	{
		mTvwLogin.setOnClickListener(this);
	}

	public void login(String userName, String pwd)
	{
		boolean check = CommonUtil.checkFormat(getActivity(),userName,pwd);
		if(!check)
			return;

		// mPlatform is inherited from BaseV4Fragment; the request's outcome is not handled in this
		// class.
		mPlatform.sendLoginRequest(getActivity(),userName,pwd);
	}

	@Override
	protected String setLayoutName() {
		return "fragment_auto_login";
	}

	@Override
	public void onClick(View v)
	{
		// The view id is resolved by name at runtime, so this match depends on the layout defining
		// "tvw_login".
		if(v.getId() == GetResIdUtil.getId(getActivity(),"id","tvw_login"))
		{
			login(mEdtUserName.getText().toString(), mEdtPwd.getText().toString());
		}
	}
}

/*
 * Real-name verification screen. Depending on the current user's isAuth flag, it inflates either
 * the input form (name and ID number) or the finished layout into a ViewStub. The back button
 * switches the parent AccountActivity to a new AccountUserV4Fragment, and the bind button sends
 * the trimmed name and number through the platform. initData must run first, because initView and
 * initListener read mLoginUserData. The host activity must be an AccountActivity, or the cast
 * fails.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

public class BindIdV4Fragment extends BaseV4Fragment implements View.OnClickListener
{
	private ImageView mBackImg;
	private TextView mTvwBindId;
	private EditText mEdtUserName;
	private EditText mEdtIdentifyNum;
	private TextView mTitleView;
    private ViewStub mViewStub;

	private AccountUserV4Fragment mUserFragment;

	private UserData mLoginUserData;
	private AccountActivity mParent;

    @Override
    protected void initData()
    {
		mUserFragment = new AccountUserV4Fragment();
        mLoginUserData = UserDataManager.instance(getActivity()).getCurrentUser();
        mParent = (AccountActivity)getActivity();
    }

    @Override
    protected void initView(View view)
    {
    	mBackImg = findView("back");
		mTitleView = findView("tvw_title");
		mViewStub = findView("viewStub");
		mTvwBindId = findView("tvw_bind_id");

		//设置标题内容
		mTitleView.setText("实名认证");
		//如果还没实名认证
		if(!mLoginUserData.isAuth())
		{
			// A ViewStub can be inflated only once, so exactly one of the two layouts is chosen
			// per view creation.
			mViewStub.setLayoutResource(GetResIdUtil.getId(getActivity(), "layout", "layout_identify_verify"));
			mViewStub.inflate();

			mEdtUserName = findView("edt_username");
			mEdtIdentifyNum = findView("edt_identify_num");
			// Looked up again after inflate() so that views added by the form layout are found.
			mTvwBindId = findView("tvw_bind_id");
		}else//如果已经实名认证
		{
			mViewStub.setLayoutResource(GetResIdUtil.getId(getActivity(), "layout", "layout_identify_verify_finish"));
			mViewStub.inflate();
		}

    }

    @Override
    protected void initListener()
    {
    	mBackImg.setOnClickListener(this);
    	// Only the unverified form gets a bind listener; in the verified layout the edit fields
    	// are never looked up, so bindId must stay unreachable there.
    	if(!mLoginUserData.isAuth())
    	{
	    	mTvwBindId.setOnClickListener(this);
    	}
    }

	@Override
    protected String setLayoutName()
    {
        return "fragment_identify_verify";
    }

	@Override
	public void onClick(View v)
	{
		// A view id matches at most one name, so at most one of these two actions runs per click.
		if(v.getId() == GetResIdUtil.getId(getActivity(),"id","back"))
		{
			mParent.changeView(mUserFragment);
		}
		if(v.getId() == GetResIdUtil.getId(getActivity(),"id","tvw_bind_id"))
		{
			bindId();
		}
	}

	private void bindId()
	{
		String userName = mEdtUserName.getText().toString().trim();;
		String cardNum =  mEdtIdentifyNum.getText().toString().trim();
		// Both fields must be non-empty after trimming; otherwise nothing is sent and no message
		// is shown.
		if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(cardNum))
		{
			mPlatform.sendBindIDCardRequest(getActivity(), userName, cardNum, new SDKSimpleCallBack() {
				@Override
				public void onSuccess(Object t) {

				}

				@Override
				public void onFailed(String ret) {

				}
			});
		}
	}

	private class BindIdClass
	{

	}

}

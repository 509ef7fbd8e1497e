/*
 * Phone-binding screen. initView inflates either the already-bound layout or the binding form into
 * a ViewStub. In the form case the four form views are held in a NormalBindPhoneView, which stays
 * null otherwise, and initListener wires them only when it exists. The get-code button checks the
 * number, asks the platform for a code and starts a 60-second countdown driven by a Handler; the
 * bind button sends the number and code. The bind result arrives as an SDK event registered under
 * the class's simple name, and onDestroy removes that listener together with any pending countdown
 * callback.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.BindPhoneNumberResponse;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

public class BindPhoneV4Fragment extends BaseV4Fragment implements View.OnClickListener
{

	private ImageView mBackImg;
	private TextView mTitleView;
	private ViewStub mViewStub;
	private UserData mLoginUserData;
	private AccountActivity mParent;
	private AccountUserV4Fragment mUserFragment;

	private NormalBindPhoneView mNormalView;
	/**
	 * Bound to the Looper of the thread that constructs the fragment; run() updates views from
	 * each tick posted here.
	 */
	private Handler mCountDownHandler = new Handler();

	/**
	 * Seconds left; decremented once per tick and reset to 60 after reaching 0.
	 */
	private int mCountDownNumber = 60;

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
    	mViewStub = findView("viewStub");
		//如果已经绑定了手机
		if(mLoginUserData.isPhone())
		{
			mViewStub.setLayoutResource(GetResIdUtil.getId(getActivity(), "layout", "layout_bind_phone_finish"));
			mViewStub.inflate();
		}
		else
		{
			mViewStub.setLayoutResource(GetResIdUtil.getId(getActivity(), "layout", "layout_bind_phone"));
			mViewStub.inflate();

			mNormalView = new NormalBindPhoneView();
			mNormalView.mTvwGetVerifyCode = findView("tvw_get_verify_code");
			mNormalView.mTvwBindPhone = findView("tvw_bind_phone");
			mNormalView.mEdtVerifyCode = findView("edt_verify_code");
			mNormalView.mEdtUserTel = findView("edt_tel");
		}

		mBackImg = findView("back");
		mTitleView = findView("tvw_title");
		mTitleView.setText("绑定手机");
    }

    @Override
    protected void initListener()
    {
    	mBackImg.setOnClickListener(this);
    	if(mNormalView != null)
    	{
    		mNormalView.mTvwGetVerifyCode.setOnClickListener(this);
    		mNormalView.mTvwBindPhone.setOnClickListener(this);
    	}
		// The key is the simple class name; onDestroy removes the listener with that same key.
		mEventManager.addEventListener(getClass().getSimpleName(),events);
    }

    @Override
    protected String setLayoutName() {
        return "fragment_bind_phone";
    }

	@Override
	public void onClick(View v)
	{
		if(v.getId() == GetResIdUtil.getId(getActivity(),"id","back"))
		{
			mParent.changeView(mUserFragment);
		}
		else if(v.getId() == GetResIdUtil.getId(getActivity(), "id","tvw_get_verify_code"))
		{
			sendVerifyCode();
		}
		else if(v.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_bind_phone"))
		{
			bindPhone();
		}
	}

	//发起绑定手机号请求
	private void bindPhone()
	{
		String tel = mNormalView.mEdtUserTel.getText().toString().trim();
		String verifyCode = mNormalView.mEdtVerifyCode.getText().toString().trim();
		//如果手机号码验证通过并且验证码不为空
		if(CommonUtil.isPhoneNumber(tel) && !TextUtils.isEmpty(verifyCode))
		{
			mPlatform.sendBindPhoneRequest(getActivity(), tel, verifyCode, new SDKSimpleCallBack() {
				@Override
				public void onSuccess(Object t) {

				}

				@Override
				public void onFailed(String ret) {

				}
			});
		}
		else
		{
			Toast.makeText(getActivity(),"请输入正确的手机号或验证码", Toast.LENGTH_SHORT).show();
		}
	}

	private void sendVerifyCode()
	{
		//如果手机号码验证通过
		if(CommonUtil.isPhoneNumber(mNormalView.mEdtUserTel.getText().toString().trim()))
		{
			mPlatform.sendVerifyCodeRequest(getActivity(), 2, mNormalView.mEdtUserTel.getText().toString().trim());
			// The countdown starts as soon as the request is issued, whatever its outcome.
			startCountDown();
		}else
		{
			Toast.makeText(getActivity(), "请输入正确的手机号",Toast.LENGTH_SHORT).show();
		}
	}

	private void startCountDown()
	{
		// A delay of 0 runs the first tick on the next message-loop pass, so "60S" shows at once;
		// later ticks reschedule themselves at 1000 ms.
		mCountDownHandler.postDelayed(runnable, 0);
	}

	private Runnable runnable = new Runnable()
	{
		@Override
		public void run() {
			// Trace: the tick at 60 shows 60 and leaves 59, and so on until the tick at 1 shows 1
			// and leaves 0. The next tick, about 60 s after the start, takes the else branch,
			// resets the count to 60 and re-enables the button.
			if(mCountDownNumber > 0)
			{
				// If the view is null the tick neither counts down nor reschedules, so the
				// countdown stops where it is.
				if(mNormalView.mTvwGetVerifyCode != null){
					mNormalView.mTvwGetVerifyCode.setClickable(false);
					mNormalView.mTvwGetVerifyCode.setText(mCountDownNumber +"S后可重新发送");
					mCountDownNumber--;
					mCountDownHandler.postDelayed(this, 1000);
				}
			}else
			{
				//倒计时结束，重置以便下次发送
				mCountDownNumber = 60;
				if(mNormalView.mTvwGetVerifyCode != null){
					mNormalView.mTvwGetVerifyCode.setClickable(true);
					mNormalView.mTvwGetVerifyCode.setText("获取验证码");
				}
			}
		}
	};


	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mCountDownHandler != null)
		{
			// Dropping the pending tick keeps a running countdown from touching views after
			// destruction.
			mCountDownHandler.removeCallbacks(runnable);
			mCountDownHandler = null;
			runnable = null;
		}
		mEventManager.removeEventListener(getClass().getSimpleName());
	}

	private class NormalBindPhoneView
	{
		public EditText mEdtUserTel;
		public EditText mEdtVerifyCode;
		public TextView mTvwGetVerifyCode;
		public TextView mTvwBindPhone;
	}

	private SDKEventCallBack events = new SDKEventCallBack() {
		@Override
		public void distribute(SDKEvent event) {
			// The event payload must be a BaseResponse, or this cast throws ClassCastException.
			BaseResponse baseResponse = (BaseResponse) event.getmEventData();
			String eventType = event.getmEventType();
			// Any other event whose state is not "1" is dropped here; a failed bind reaches the
			// "绑定失败" branch below.
			if (!baseResponse.getState().equals("1") && !eventType.equals("bind mobile event")) {
				return;
			}
			// A state other than "1" gets this far only for the bind event; a verify-code event
			// with state "1" is accepted but does nothing.
			switch (eventType) {
				case "bind mobile event":
					BindPhoneNumberResponse bindPhoneNumberResponse = (BindPhoneNumberResponse) event.getmEventData();
					if (bindPhoneNumberResponse.getState().equals("1")) {
						Toast.makeText(getActivity(),"绑定成功",Toast.LENGTH_SHORT).show();
						// After a successful bind the screen returns to a new user fragment, whose
						// own view then reflects the bound state.
						mParent.changeView(mUserFragment);
					}else {
						Toast.makeText(getActivity(),"绑定失败",Toast.LENGTH_SHORT).show();
					}
					break;
				case "verify code event":
					break;
			}
		}
	};
}

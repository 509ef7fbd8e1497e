/*
 * Runs a login dialog that opens on the login page when a previously used account is stored and on
 * the register page otherwise, swapping login, register, phone-login and forgotten-password
 * fragments inside "content_view". changeView records every page shown in mLastFragmentList and
 * shows the back icon only once that list holds two or more entries. back() pops the list to
 * return to the previous page. The close icon finishes the activity, and register() checks the
 * password before sending the request through the platform object.
 */
package com.obmemex.sdklibrary.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.fragment.ForgetPwdTip1Fragment;
import com.obmemex.sdklibrary.view.fragment.LoginFragment;
import com.obmemex.sdklibrary.view.fragment.MobileLoginFragment;
import com.obmemex.sdklibrary.view.fragment.RegisterFragment;

import java.util.ArrayList;

public class AutoLoginActivity extends BaseActivity {

    private RegisterFragment mRegisterFragment;
    private LoginFragment mLoginFragment;
    private ForgetPwdTip1Fragment mForgetPwdTipsFragment;
    private MobileLoginFragment mMobileLoginFragment;
    private ImageView mIvwClose;
    private ImageView mIvwBack;
    private FrameLayout container;

    private FragmentManager mFragmentManager;
    private static Context mAutoLoginActivity;
    private UserData lastUserData;

    //当前显示的fragment
    private BaseV4Fragment mCurrentFragment;

    /**
     * History of pages in the order shown, repeats included: going Login, Register, Login gives
     * [Login, Register, Login].
     */
    private ArrayList<BaseV4Fragment> mLastFragmentList;

    public AutoLoginActivity() {
        super(TYPE.TYPE_CENTER);
    }

    @Override
    protected void initData() {
        // Kept in a static field until onDestroy.
        mAutoLoginActivity = this;
        mLastFragmentList = new ArrayList<>();
        lastUserData = UserDataManager.instance(this).getLastUserData();
    }

    @Override
    protected void initView() {
        mIvwClose = findView("ivw_close");
        mIvwBack = findView("ivw_back");
        container = findView("content_view");
        mFragmentManager = getSupportFragmentManager();

        // If initView runs again on this instance, the old login fragment's onDestroy is invoked
        // directly before a new one replaces it.
        if (mLoginFragment == null)
            mLoginFragment = new LoginFragment();
        else {
            mLoginFragment.onDestroy();
            mLoginFragment = new LoginFragment();
        }
        mRegisterFragment = new RegisterFragment();
        mMobileLoginFragment = new MobileLoginFragment();

        mForgetPwdTipsFragment = new ForgetPwdTip1Fragment();

        // lastUserData is loaded from UserDataManager in initData, so that must run before this
        // line.
        changeView(lastUserData == null ? mRegisterFragment : mLoginFragment);
    }

    @Override
    protected void initListener() {
        mIvwClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvwBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 切换Fragment
     *
     * @param toFragment 跳转的Fragment
     */
    public void changeView(BaseV4Fragment toFragment) {
        // Asking for the page already on screen returns before touching the history, so repeated
        // taps add no duplicate entries.
        if (mCurrentFragment == toFragment)
            return;

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mCurrentFragment != null) {
            if (!toFragment.isAdded()) {
                transaction.hide(mCurrentFragment).add(GetResIdUtil.getId(this,"id","content_view"), toFragment).commit();
            } else {
                transaction.hide(mCurrentFragment).show(toFragment).commit();
            }
        } else {
            transaction.add(GetResIdUtil.getId(this,"id","content_view"), toFragment).commit();
        }

        mLastFragmentList.add(toFragment);
        mCurrentFragment = toFragment;

        // Example: the first page makes the list size 1 and hides back; the second makes it 2 and
        // shows it.
        mIvwBack.setVisibility(mLastFragmentList.size() <= 1 ? View.GONE
                : View.VISIBLE);
    }

    /**
     * 忘记密码界面
     */
    public void changeViewPwdReset() {
        changeView(mForgetPwdTipsFragment);
    }

    /**
     * 登录一界面
     */
    public void changeViewLogin() {
        changeView(mLoginFragment);
    }

    /**
     * 注册一界面
     */
    public void changeViewRegister() {
        changeView(mRegisterFragment);
    }

    /**
     * 手机注册加登录
     */
    public void changeViewPhoneRegister() {
        changeView(mMobileLoginFragment);
    }

    //返回按钮
    public void back() {
        // With a single entry back does nothing.
        if (mFragmentManager == null || mLastFragmentList == null || mLastFragmentList.size() <= 1)
            return;

        // Example: with [Login, Register, Reset] the target is Register; both removals leave
        // [Login], changeView appends Register to give [Login, Register], and back stays visible.
        BaseV4Fragment lastFragment = mLastFragmentList.get(mLastFragmentList.size() - 2);
        // drop the current entry and the target; changeView adds the target again
        mLastFragmentList.remove(mLastFragmentList.size() - 1);
        mLastFragmentList.remove(mLastFragmentList.size() - 1);
        changeView(lastFragment);

        mIvwBack.setVisibility(mLastFragmentList.size() <= 1 ? View.GONE
                : View.VISIBLE);
    }

    @Override
    protected String setLayoutName() {
        return "dialog_login";
    }


    public void register(String account, String pwd) {
        // A password failing CommonUtil.isPasswordCorrect ends the call silently; no request is
        // sent and no message is shown here.
        if (!CommonUtil.isPasswordCorrect(pwd))
            return;

        mPlatform.sendRegisterRequest(this, account, pwd, null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only while it still points at this instance, so a newer
        // activity that replaced it is kept.
        if (mAutoLoginActivity == this)
            mAutoLoginActivity = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}

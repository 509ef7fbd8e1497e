/*
 * Runs a login dialog that opens on the account login page when a previous account is stored and
 * on the phone login page otherwise, switching among login, register, phone login,
 * forgotten-password and visitor fragments in "content_view". changeView appends each page shown
 * to mLastFragmentList and shows the back icon only once the list has two or more entries. back()
 * pops that history to return to the previous page. setThirdPlatformEnable reads static QQ and
 * WeChat flags from an asset file, and register() checks the password before passing the request
 * to the platform object.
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
import com.obmemex.sdklibrary.view.fragment.VisitorFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private RegisterFragment mRegisterFragment;
    private LoginFragment mLoginFragment;
    private ForgetPwdTip1Fragment mForgetPwdTipsFragment;
    private MobileLoginFragment mMobileLoginFragment;
    private VisitorFragment mVisitorFragment;
    private ImageView mIvwClose;
    private ImageView mIvwBack;
    private FrameLayout container;

    private FragmentManager mFragmentManager;
    private static Context mLoginActivity;
    private UserData lastUserData;

    //当前显示的fragment
    private BaseV4Fragment mCurrentFragment;

    private ArrayList<BaseV4Fragment> mLastFragmentList;
    /**
     * Static flags set by setThirdPlatformEnable and shared by all instances; a flag keeps its
     * previous value when parsing stops before its assignment.
     */
    public static boolean isQQEnable;
    public static boolean isWXEnable;

    public LoginActivity() {
        super(TYPE.TYPE_CENTER);
    }

    @Override
    protected void initData() {
        mLoginActivity = this;
        mLastFragmentList = new ArrayList<>();
        lastUserData = UserDataManager.instance(this).getLastUserData();
    }

    private void setThirdPlatformEnable(Context context) {
        // Reads thirdplatform.json from the app assets; both flags are assigned before either app
        // ID is read.
        String json = CommonUtil.getAssetJson("thirdplatform.json", context);
        try {
            JSONObject jsonObject = new JSONObject(json);
            isQQEnable = jsonObject.getBoolean("qq_enable");
            // Example: if "qq_enable" is true but "qq_appId" is missing, getString throws, the
            // catch swallows it, and both flags already hold their new values; if "qq_enable"
            // itself is missing, neither flag changes.
            isWXEnable = jsonObject.getBoolean("wx_enable");
            if (isQQEnable) {
                // The ID value is discarded; the call only throws when the key is absent.
                jsonObject.getString("qq_appId");
            }
            if (isWXEnable) {
                jsonObject.getString("wx_appId");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void initView() {
        mIvwClose = findView("ivw_close");
        mIvwBack = findView("ivw_back");
        container = findView("content_view");
        mFragmentManager = getSupportFragmentManager();

        // On a repeated initView the old login fragment's onDestroy is called directly before the
        // fragment is replaced.
        if (mLoginFragment == null) {
            mLoginFragment = new LoginFragment();
        } else {
            mLoginFragment.onDestroy();
            mLoginFragment = new LoginFragment();
        }

        mRegisterFragment = new RegisterFragment();
        mMobileLoginFragment = new MobileLoginFragment();

        //忘记密码
        mForgetPwdTipsFragment = new ForgetPwdTip1Fragment();

        //游客登录
        mVisitorFragment = new VisitorFragment();

        // Depends on initData having loaded lastUserData; with no stored user the phone login page
        // opens first.
        changeView(lastUserData == null ? mMobileLoginFragment : mLoginFragment);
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
        // Returning here keeps a repeated request for the visible page out of the history list.
        if (mCurrentFragment == toFragment) {
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mCurrentFragment != null) {
            if (!toFragment.isAdded()) {
                transaction.hide(mCurrentFragment).add(GetResIdUtil.getId(this, "id", "content_view"), toFragment).commit();
            } else {
                transaction.hide(mCurrentFragment).show(toFragment).commit();
            }
        } else {
            transaction.add(GetResIdUtil.getId(this, "id", "content_view"), toFragment).commit();
        }

        // Every switch appends, revisits included: Phone, Login, Phone gives three entries.
        mLastFragmentList.add(toFragment);
        mCurrentFragment = toFragment;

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

    /**
     * 切换游客登陆界面
     */
    public void changeViewVisitorLogin() {
        changeView(mVisitorFragment);
    }

    //返回按钮
    public void back() {
        // Needs at least two entries.
        if (mFragmentManager == null || mLastFragmentList == null || mLastFragmentList.size() <= 1) {
            return;
        }

        // Example: with [Phone, Login, Visitor] the target is Login; two removals leave [Phone],
        // changeView appends Login to give [Phone, Login], and back stays visible.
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
        // A password failing CommonUtil.isPasswordCorrect ends the call with no request sent.
        if (!CommonUtil.isPasswordCorrect(pwd)) {
            return;
        }

        mPlatform.sendRegisterRequest(this, account, pwd, null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if no newer instance has replaced it.
        if (mLoginActivity == this) {
            mLoginActivity = null;
        }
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

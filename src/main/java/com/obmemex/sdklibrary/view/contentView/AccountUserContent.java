/*
 * Builds the account home panel: it inflates a layout, shows the current user's name, and routes
 * taps on its text items either to sub-panels pushed into the account dialog through
 * ContentViewManager or to a logout call on the platform. initData must run before initView,
 * because the name label reads the user fetched there. initListener wires every label to onClick,
 * which dispatches by resource id. The bind-phone, change-password and ID-verify panels are
 * rebuilt on each tap, the recharge list is created once and reused, and the gift and service
 * panels come from getInstance and are refreshed before display.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

public class AccountUserContent extends BaseContentView implements View.OnClickListener{

    private ContentViewManager mManager; // 控制管理器
    private TextView mTvwAccountName; // 账号
    private TextView mTvwBindPhone;   // 绑定手机号
    private TextView mTvwChangePwd;   // 修改密码
    private TextView mTvwIdVerify;    // 身份证验证
    private TextView mTvwRechargeList;
    private TextView mTvwLogout;      // 登出
    private TextView mTvwGift;
    private TextView mTvwService;

    private UserData mLoginAccount;        // 用户信息

    /**
     * Sub-panels are created in initData, and onClick replaces three of them with new instances.
     * These fields hold the latest instance, which onDestroy releases.
     */
    private AccountBindIdContent mBindIdContent;
    private AccountBindPhoneContent mBindPhoneContent;
    private AccountChangePwdContent mChangePwdContent;
    private AccountRechargeListContent mRechargeListContent;


    public AccountUserContent(Context context) {
        // The layout is resolved by name at runtime through GetResIdUtil, inflated detached (null
        // parent, attachToRoot false) and passed to the base class.
        super(context, LayoutInflater.from(context).inflate(
                GetResIdUtil.getId(context, "layout", "fragment_account_user"), null, false));
    }

    @Override
    protected void initData() {
        mBindIdContent = new AccountBindIdContent(mContext);
        mBindPhoneContent = new AccountBindPhoneContent(mContext);
        mChangePwdContent = new AccountChangePwdContent(mContext);
        mRechargeListContent = new AccountRechargeListContent(mContext);
        mManager = ContentViewManager.instance();
        // Snapshot of the logged-in user; initView reads its user name, so this must be assigned
        // first.
        mLoginAccount = UserDataManager.instance(mContext).getCurrentUser();
    }

    @Override
    protected void initView(View view) {
        mTvwAccountName = (TextView) findView("tvw_account_name");
        mTvwBindPhone = (TextView) findView("tvw_bind_phone");
        mTvwChangePwd = (TextView) findView("tvw_change_pwd");
        mTvwIdVerify = (TextView) findView("tvw_id_verify");
        mTvwRechargeList = (TextView) findView("tvw_recharge_list");
        mTvwLogout = (TextView) findView("tvw_logout");
        mTvwGift = (TextView) findView("tvw_my_gift");
        mTvwService = (TextView) findView("tvw_service_center");

        // If mLoginAccount is null here, calling getUserName throws a NullPointerException.
        mTvwAccountName.setText("用户名："+mLoginAccount.getUserName());
    }

    @Override
    protected void initListener() {
        mTvwAccountName.setOnClickListener(this);
        mTvwBindPhone.setOnClickListener(this);
        mTvwChangePwd.setOnClickListener(this);
        mTvwIdVerify.setOnClickListener(this);
        mTvwRechargeList.setOnClickListener(this);
        mTvwLogout.setOnClickListener(this);
        mTvwGift.setOnClickListener(this);
        mTvwService.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        // The manager and the current user are fetched again on every click rather than reusing
        // the values from initData.
        mManager = ContentViewManager.instance();
        mLoginAccount = UserDataManager.instance(mContext).getCurrentUser();
        // Each branch resolves an item id by name and compares it with the clicked view's id. The
        // account-name label has a listener but matches no branch, so tapping it does nothing.
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_bind_phone")) { // 手机绑定
            // A new instance is made per tap and replaces the one in the field. Every panel here
            // is shown under the AccountDialog simple-name key.
            mBindPhoneContent = new AccountBindPhoneContent(mContext);
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), mBindPhoneContent);
        } else if (v.getId() ==  GetResIdUtil.getId(mContext, "id", "tvw_change_pwd")) { // 密码修改
            mChangePwdContent = new AccountChangePwdContent(mContext);
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), mChangePwdContent);
        } else if (v.getId() ==  GetResIdUtil.getId(mContext, "id", "tvw_id_verify")) { // 身份证验证
            mBindIdContent = new AccountBindIdContent(mContext);
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), mBindIdContent);
        } else if (v.getId() ==  GetResIdUtil.getId(mContext, "id", "tvw_recharge_list")) { // 充值列表
            // Unlike the three panels above, the recharge list reuses the instance built in
            // initData.
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), mRechargeListContent);

        } else if (v.getId() ==  GetResIdUtil.getId(mContext, "id", "tvw_logout")) { // 点击登出
            logout();
        }else if (v.getId() ==  GetResIdUtil.getId(mContext, "id", "tvw_my_gift")) { // 点击我的礼包
            // Gift and service panels come from getInstance and have onRefresh called before each
            // showing.
            AccountGiftContentView giftContentView = AccountGiftContentView.getInstance(mContext);
            giftContentView.onRefresh();
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), giftContentView);
        }else if (v.getId() ==  GetResIdUtil.getId(mContext, "id", "tvw_service_center")) { // 点击客服中心
            AccountServiceContentView serviceContentView =  AccountServiceContentView.getInstance(mContext);
            serviceContentView.onRefresh();
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), serviceContentView);
        }

    }

    /**
     * 登出
     */
    private void logout() {
        // Delegates to the inherited platform object with the command name operate_logout and no
        // extra argument.
        mPlatform.execute(mContext, "operate_logout", null);
    }

    @Override
    public void onDestroy() {
        // Only the four held sub-panels are destroyed after the base cleanup; the gift and service
        // views obtained through getInstance are left untouched.
        super.onDestroy();
        if (mBindIdContent != null) {
            mBindIdContent.onDestroy();
        }
        if (mBindPhoneContent != null) {
            mBindPhoneContent.onDestroy();
        }
        if (mChangePwdContent != null) {
            mChangePwdContent.onDestroy();
        }
        if (mRechargeListContent != null) {
            mRechargeListContent.onDestroy();
        }
    }

    @Override
    public String getName() {
        // A fixed label is used as this panel's name.
        return "个人中心";
    }
}

/*
 * Hosts the account center, where a red-dot radio group switches among user, gift, notice, service
 * and about pages shown as fragments in the "container" view. initData reads the starting tab from
 * the intent. initListener wires the group listener and then toggles that tab. Each check change
 * builds a fresh fragment, sets the title bar and passes the fragment to changeView, which hides
 * the previous page and adds or shows the new one. The gift page shares the title bar's back and
 * menu views with onClick, which flips the gift fragment between its two inner views.
 */
package com.obmemex.sdklibrary.view.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.base.BaseActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountGiftV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountNotifyV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountServiceV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountUpdateV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountUserV4Fragment;
import com.obmemex.sdklibrary.widget.redDot.RedDotImageRadioGroup;
import com.obmemex.sdklibrary.widget.redDot.RedDotRadioButton;

public class AccountActivity extends BaseActivity {

    //定义变量
    private RedDotImageRadioGroup mRedDotButtonGroup;
    private RedDotRadioButton mAccountButton;
    private RedDotRadioButton mGiftButton;
    private RedDotRadioButton mNotifyButton;
    private RedDotRadioButton mServiceButton;
    private RedDotRadioButton mUpdateButton;
    private TextView mTitleView;
    private ImageView mTitleIvwBack;
    private TextView mTvwTitleMenu; //我的礼包 标题

    /**
     * Kept so onClick can switch the gift page's inner view; it is replaced by a new instance each
     * time the gift tab is checked.
     */
    private AccountGiftV4Fragment mGiftFragment;

    private FragmentManager mFragmentManager;

    /**
     * Page now visible in the container; changeView compares against it and hides it before
     * showing another.
     */
    private BaseV4Fragment mCurrentFragment;

    private AccountUpdateV4Fragment mUpdateFragment;

    /**
     * Tab index from the "selectedItem" extra, defaulting to 0 (user page); 1 is gift, 2 notice, 3
     * service and 4 about.
     */
    private int mSelectItem;

    public AccountActivity() {
        super(TYPE.TYPE_LEFT);
    }

    @Override
    protected void initData() {
        mSelectItem = this.getIntent().getIntExtra("selectedItem", 0);
    }

    @Override
    protected void initView() {
        mRedDotButtonGroup = findView("rdrg_button_group");
        mAccountButton = findView("rdrb_account");
        mGiftButton = findView("rdrb_gift");
        mNotifyButton = findView("rdrb_notify");
        mServiceButton = findView("rdrb_service");
        mUpdateButton = findView("rdrb_update");
        mTitleView = findView("title_view");
        mTitleIvwBack = findView("back");
        mTvwTitleMenu = findView("tvw_menu");

        mFragmentManager = getSupportFragmentManager();

    }

    @Override
    protected void initListener() {
        mRedDotButtonGroup.setOnCheckedListener(new RedDotImageRadioGroup.onCheckedChangeListener() {
            @Override
            public void onCheckedChange(RedDotRadioButton button, int checkedId, boolean checked) {
                BaseV4Fragment fragment = null;
                if(button == mAccountButton){
                    fragment = new AccountUserV4Fragment();
                    mTitleView.setText("个人中心");
                    mTitleIvwBack.setVisibility(View.GONE);
                    mTvwTitleMenu.setVisibility(View.GONE);
                }else if(button == mGiftButton){
                    mGiftFragment = new AccountGiftV4Fragment();
                    fragment = mGiftFragment;
                    mTitleView.setText("礼包");
                    mTvwTitleMenu.setText("我的礼包");

                    // Back and menu visibility follow the new fragment's isGiftList(): in list
                    // mode the menu entry is shown and back hidden, otherwise the reverse,
                    // matching what onClick sets.
                    if (mGiftFragment.isGiftList()){
                        mTitleIvwBack.setVisibility(View.GONE);
                        mTvwTitleMenu.setVisibility(View.VISIBLE);
                    }else {
                        mTitleIvwBack.setVisibility(View.VISIBLE);
                        mTvwTitleMenu.setVisibility(View.GONE);
                    }
                }else if(button == mNotifyButton){
                    fragment = new AccountNotifyV4Fragment();
                    mTitleView.setText("公告");
                    mTitleIvwBack.setVisibility(View.GONE);
                    mTvwTitleMenu.setVisibility(View.GONE);
                }else if(button == mServiceButton){
                    fragment = new AccountServiceV4Fragment();
                    mTitleView.setText("客服中心");
                    mTitleIvwBack.setVisibility(View.GONE);
                    mTvwTitleMenu.setVisibility(View.GONE);
                }else if(button == mUpdateButton){
                    SelfLog.e("AccountActivity 点击");
                    mUpdateFragment = new AccountUpdateV4Fragment();
                    fragment = mUpdateFragment;
                    mTitleView.setText("关于");
                    mTitleIvwBack.setVisibility(View.GONE);
                    mTvwTitleMenu.setVisibility(View.GONE);
                }

                // A button matching none of the five fields leaves fragment null, so neither the
                // title bar nor the container changes.
                if (fragment == null)
                    return;
                changeView(fragment);
            }
        });
        // The listener is registered above this switch, so any check change caused by toggling
        // already reaches it; values outside 0 to 4 toggle no button.
        switch (mSelectItem) {
            case 0:
                mAccountButton.toggle();
                break;
            case 1:
                mGiftButton.toggle();
                break;
            case 2:
                mNotifyButton.toggle();
                break;
            case 3:
                mServiceButton.toggle();
                break;
            case 4:
                mUpdateButton.toggle();
                break;
        }

        mTitleIvwBack.setOnClickListener(this);
        mTvwTitleMenu.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // IDs are resolved by resource name at runtime, so the layout must define "tvw_menu" and
        // "back"; the menu switches the gift page to its own-gifts view and swaps which title
        // control is visible.
        if (GetResIdUtil.getId(this, "id", "tvw_menu") == viewId){ //我的礼包
            mGiftFragment.changeViewToGift(false);
            mTitleView.setText("我的礼包");
            mTvwTitleMenu.setVisibility(View.GONE);
            mTitleIvwBack.setVisibility(View.VISIBLE);
        }else if (GetResIdUtil.getId(this, "id", "back") == viewId){ //返回按钮
            mGiftFragment.changeViewToGift(true);
            mTitleView.setText("礼包");
            mTvwTitleMenu.setVisibility(View.VISIBLE);
            mTitleIvwBack.setVisibility(View.GONE);
        }
    }

    public void changeView(BaseV4Fragment toFragment) {
        if (toFragment == null)
            return;

        // Reselecting the visible page would otherwise hide and show the same fragment in one
        // transaction.
        if (mCurrentFragment == toFragment)
            return;

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Fragments built by the tab listener are new, so they take the add branch; the show
        // branch covers one already attached, and on the first call there is nothing to hide.
        if (mCurrentFragment != null) {
            if (!toFragment.isAdded()) {
                transaction.hide(mCurrentFragment).add(GetResIdUtil.getId(this, "id", "container"), toFragment).commit();
            } else {
                transaction.hide(mCurrentFragment).show(toFragment).commit();
            }
        } else {
            transaction.add(GetResIdUtil.getId(this, "id", "container"), toFragment).commit();
        }

        // commit only schedules the transaction, so this field can lead the on-screen state
        // briefly.
        mCurrentFragment = toFragment;
    }

    @Override
    protected String setLayoutName() {
        return "dialog_account";
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewManager.toggleFloatVisibility();
    }


}

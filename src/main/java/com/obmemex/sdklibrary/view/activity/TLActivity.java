/*
 * Hosts a centred login window that swaps fragments inside the content_view container and keeps a
 * history list for going back. The base class runs initData before initView, so the history list
 * exists when initView shows the first TLFragment through changeView. changeView hides the current
 * fragment and then either adds the target or shows it again. back pops the history. The static
 * reference to the running instance is set in initData and cleared in onDestroy.
 */
package com.obmemex.sdklibrary.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.fragment.TLFragment;

import java.util.ArrayList;

public class TLActivity extends BaseActivity {
    private static Context mLoginActivity;

    private TLFragment mLoginFragment;

    private FragmentManager mFragmentManager;

    private BaseV4Fragment mCurrentFragment;

    private ArrayList<BaseV4Fragment> mLastFragmentList;
    private FrameLayout container;

    public TLActivity() {
        // TYPE_CENTER: this window is centred, 55% of the screen width in landscape
        // or 90% in portrait, with wrap_content height.
        super(TYPE.TYPE_CENTER);
    }

    @Override
    protected void initData() {
        mLoginActivity = this;
        mLastFragmentList = new ArrayList<>();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initView() {
        container = findView("content_view");
        mFragmentManager = getSupportFragmentManager();
        mLoginFragment =new TLFragment();
        changeView(mLoginFragment);
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 切换显示窗口
     *
     * @param toFragment
     */
    public void changeView(BaseV4Fragment toFragment) {
        // Asking for the fragment already shown does nothing and adds no history entry. Any other
        // target is appended even if it is already in the list, so [A,B] followed by changeView(A)
        // gives [A,B,A].
        if (mCurrentFragment != toFragment) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // Fragments are hidden rather than removed, so a fragment left behind keeps its state
            // and is only shown again later.
            if (null != mCurrentFragment) {
                if (!toFragment.isAdded()) {
                    transaction.hide(mCurrentFragment)
                            .add(GetResIdUtil.getId(this, "id", "content_view"), toFragment)
                            .commit();
                } else {
                    transaction.hide(mCurrentFragment)
                            .show(toFragment)
                            .commit();
                }
            } else {
                transaction.add(GetResIdUtil.getId(this, "id", "content_view"), toFragment).commit();
            }
            mLastFragmentList.add(toFragment);
            mCurrentFragment = toFragment;
        }
    }

    /**
     * 切换到普通登录
     */
    public void changeViewLogin() {
        changeView(mLoginFragment);
    }

    /**
     * 返回上一个窗口
     */
    public void back() {
        if (mFragmentManager != null) {
            if (mLastFragmentList != null && mLastFragmentList.size() > 1) {
                // Drops the current entry, then also takes the previous one off because changeView
                // appends it again. With [A,B,C] and C showing, the list shrinks to [A] and
                // changeView(B) restores [A,B]. With one entry or none, nothing happens.
                mLastFragmentList.remove(mLastFragmentList.size() - 1);
                changeView(mLastFragmentList.remove(mLastFragmentList.size() - 1));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static reference, so only a reference to
        // this instance is cleared.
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

    @Override
    protected String setLayoutName() {
        return "dialog_ysdk_login";
    }
}

/*
 * Hosts a stack of content pages in one dialog frame. showContent pushes a page, back pops one,
 * and showTop puts the top page into the container and sets the title and back arrow from it. The
 * back arrow, the close icon and the system back key all lead to back or dismiss, and dismiss
 * destroys every remaining page.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Account center dialog: a titled container with a stack of pages; back returns to the page before.
 */
public class AccountDialog extends BaseDialog {
    private TextView mTvwTitle;
    private ImageView mIvwBack;
    private ImageView mIvwClose;
    private FrameLayout mContainer;
    /**
     * Page stack; the last element is the page on screen.
     */
    private List<BaseContentView> mPages = new ArrayList<>();

    public AccountDialog(Context context) {
        super(context, TYPE.TYPE_CENTER);
    }

    @Override
    protected String setLayoutName() {
        return "dialog_account_content";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        mTvwTitle = findView("tvw_title");
        mIvwBack = findView("ivw_back");
        mIvwClose = findView("ivw_close");
        mContainer = findView("fl_content");
    }

    @Override
    protected void initListener() {
        mIvwBack.setOnClickListener(this);
        mIvwClose.setOnClickListener(this);
    }

    public void showContent(BaseContentView content) {
        mPages.add(content);
        showTop();
    }

    /**
     * Never pops the first page, so the container always has something to show. Popping calls
     * onDestroy on the removed page.
     */
    public void back() {
        if (mPages.size() > 1) {
            mPages.remove(mPages.size() - 1).onDestroy();
            showTop();
        }
    }

    private void showTop() {
        BaseContentView top = mPages.get(mPages.size() - 1);
        View view = top.getView();
        // A page view may still be attached to another parent, for example when the same page
        // object is shown again. Detaching it first keeps addView from failing on a view that
        // already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mContainer.removeAllViews();
        mContainer.addView(view);
        mTvwTitle.setText(top.getName());
        // The back arrow appears only when there is a page to return to: GONE with one page,
        // VISIBLE with two or more.
        mIvwBack.setVisibility(mPages.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "ivw_back")) {
            back();
        } else if (v.getId() == GetResIdUtil.getId(mContext, "id", "ivw_close")) {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // A page that can go back returns to the one before; otherwise the dialog closes.
        if (mPages.size() > 1 && mPages.get(mPages.size() - 1).isCanBack()) {
            back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the map entry only when it points to this instance, so a newer dialog registered
        // under the same class name stays registered.
        if (mViewManager.getDialogMap().get(getClass().getSimpleName()) == this) {
            mViewManager.getDialogMap().remove(getClass().getSimpleName());
        }
        // Every page still on the stack is destroyed and the stack is emptied, so a later
        // showContent on this dialog starts from an empty stack.
        for (BaseContentView page : mPages) {
            page.onDestroy();
        }
        mPages.clear();
    }
}

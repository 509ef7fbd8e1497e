/*
 * Prompt dialog for identity verification. It shows a notice text passed in by the caller. One
 * button simply closes it; the other closes it and opens the identity binding page inside the
 * account dialog through ContentViewManager.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseDialog;
import com.obmemex.sdklibrary.view.contentView.AccountBindIdContent;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;

/**
 * 实名认证提示：去认证打开实名认证页，稍后关闭
 */
public class IdentifyVerifyDialog extends BaseDialog {
    private String mNotice;
    private TextView mTvwNotice;
    private TextView mTvwGoVerify;
    private TextView mTvwLater;

    public IdentifyVerifyDialog(Context context, String notice) {
        super(context, TYPE.TYPE_CENTER_VERTICAL_WRAP);
        mNotice = notice;
    }

    @Override
    protected String setLayoutName() {
        return "dialog_identify_verify";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        mTvwNotice = findView("tvw_notice");
        mTvwGoVerify = findView("tvw_go_verify");
        mTvwLater = findView("tvw_later");
        mTvwNotice.setText(mNotice);
    }

    @Override
    protected void initListener() {
        mTvwGoVerify.setOnClickListener(this);
        mTvwLater.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_go_verify")) {
            // Closes this prompt before showing the binding page, so the account dialog is the one
            // left on screen. ContentViewManager reuses a showing account dialog or creates a new
            // one.
            dismiss();
            ContentViewManager.instance().showContentIntoView(AccountDialog.class.getSimpleName(),
                    new AccountBindIdContent(mContext));
        } else if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_later")) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the map entry only while it still refers to this instance, leaving any other
        // dialog stored under the same name untouched.
        if (mViewManager.getDialogMap().get(getClass().getSimpleName()) == this) {
            mViewManager.getDialogMap().remove(getClass().getSimpleName());
        }
    }
}

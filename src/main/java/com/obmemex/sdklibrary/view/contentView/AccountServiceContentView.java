/*
 * Customer service page shown inside the account dialog. It displays the service QQ number, and a
 * tap on the contact entry opens a QQ chat through a view intent built from SDKParams. A static
 * field holds a single instance, which is reused every time the page is shown again.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.fragment.AccountServiceV4Fragment;

/**
 * 客服中心页：客服QQ和联系客服
 */
public class AccountServiceContentView extends BaseContentView implements View.OnClickListener {
    private static AccountServiceContentView mInstance;
    private TextView mTvwServiceQQ;
    private TextView mTvwContact;

    private AccountServiceContentView(Context context) {
        super(context, LayoutInflater.from(context).inflate(
                GetResIdUtil.getId(context, "layout", "content_account_service"), null, false));
    }

    /**
     * Lazily creates the single instance from the first caller's context. Later calls ignore their
     * context argument and return that same view.
     */
    public static AccountServiceContentView getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AccountServiceContentView(context);
        }
        return mInstance;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mTvwServiceQQ = (TextView) findView("tvw_service_qq");
        mTvwContact = (TextView) findView("tvw_contact_service");
        // Fills in the QQ text as soon as the views are found, so the page shows the number before
        // any later refresh.
        onRefresh();
    }

    @Override
    protected void initListener() {
        mTvwContact.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opens the chat only when the QQ client check passes. The URI is KEFU_URL followed
        // directly by KEFU_QQ, with no separator. Otherwise a short toast asks the user to install
        // QQ.
        if (AccountServiceV4Fragment.isQQClientAvailable(mContext)) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SDKParams.KEFU_URL + SDKParams.KEFU_QQ)));
        } else {
            Toast.makeText(mContext, "请在手机上安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        mTvwServiceQQ.setText("客服QQ：" + SDKParams.KEFU_QQ);
    }

    @Override
    public String getName() {
        return "客服中心";
    }
}

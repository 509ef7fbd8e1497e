/*
 * Page for verifying a real name and ID number. It sends the two trimmed fields through the
 * platform's bind-ID request once both are non-empty, and toasts the server message only on
 * failure.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;

/**
 * 实名认证页：姓名和身份证号，成功提示由QLGameSDK的"bind id event"给出
 */
public class AccountBindIdContent extends BaseContentView implements View.OnClickListener {
    private EditText mEdtName;
    private EditText mEdtIdNum;
    private TextView mTvwVerify;

    public AccountBindIdContent(Context context) {
        // Inflated with a null parent, so the XML root's layout attributes take no effect until
        // the dialog adds the view.
        super(context, LayoutInflater.from(context).inflate(
                GetResIdUtil.getId(context, "layout", "content_account_bind_id"), null, false));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mEdtName = (EditText) findView("edt_real_name");
        mEdtIdNum = (EditText) findView("edt_id_num");
        mTvwVerify = (TextView) findView("tvw_verify_id");
    }

    @Override
    protected void initListener() {
        mTvwVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = mEdtName.getText().toString().trim();
        String idNum = mEdtIdNum.getText().toString().trim();
        // Whitespace-only input counts as empty because both values were trimmed first.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNum)) {
            Toast.makeText(mContext, "请输入姓名和身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each tap sends a new request; the page keeps no pending state of its own.
        mPlatform.sendBindIDCardRequest(mContext, name, idNum, toastOnFailure());
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public String getName() {
        return "实名认证";
    }
}

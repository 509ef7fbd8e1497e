/*
 * Notice tab that lists saved notices from NotifyDAOImpl as tappable rows and marks them read when
 * tapped. showNotify rebuilds all rows and reports whether any unread notices remain. It runs once
 * when the view is created, again when the network fetch succeeds, and after each tap, so the
 * unread state handed to FloatMenuDataManager matches the list.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.manager.FloatMenuDataManager;
import com.obmemex.sdklibrary.notify.bean.NotifyInfo;
import com.obmemex.sdklibrary.notify.db.NotifyDAOImpl;
import com.obmemex.sdklibrary.util.DisplayUtil;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

/**
 * 公告页：本地保存的公告（新的在前），点击查看内容并标为已读
 */
public class AccountNotifyV4Fragment extends BaseV4Fragment implements View.OnClickListener {
    private LinearLayout mLltNotify;
    private NotifyDAOImpl mNotifyDao;

    @Override
    protected String setLayoutName() {
        return "fragment_account_notify_tab";
    }

    @Override
    protected void initData() {
        mNotifyDao = NotifyDAOImpl.getInstance(getActivity());
    }

    @Override
    protected void initView(View rootView) {
        mLltNotify = findView("llt_notify");
        // Rows from local storage appear before the fetch finishes. On success the list is
        // rebuilt; on failure a toast shows the message.
        showNotify();
        FloatMenuDataManager.instance(getActivity()).getNotifyData(new SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX>() {
            @Override
            public void onSuccess(AccountNotifyListResponse.DataBeanX dataBeanX) {
                showNotify();
            }

            @Override
            public void onFailed(String errorMsg) {
                Toast.makeText(mLltNotify.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }, 1);
    }

    @Override
    protected void initListener() {
    }

    /**
     * 显示公告列表
     *
     * @return 是否还有未读公告
     */
    private boolean showNotify() {
        boolean unRead = false;
        int padding = DisplayUtil.dip2px(mLltNotify.getContext(), 12);
        mLltNotify.removeAllViews();
        // Rows come from getNotify(1, 10). Each row carries its NotifyInfo as a tag for onClick.
        for (NotifyInfo info : mNotifyDao.getNotify(1, 10)) {
            TextView row = new TextView(mLltNotify.getContext());
            row.setText((info.getIsRead() == 0 ? "[未读] " : "") + info.getTitle());
            row.setTextColor(0xFF333333);
            row.setPadding(padding, padding, padding, padding);
            row.setTag(info);
            row.setOnClickListener(this);
            mLltNotify.addView(row);
            // Unread is sticky: a single row with isRead 0 is enough to make the result true.
            unRead |= info.getIsRead() == 0;
        }
        return unRead;
    }

    @Override
    public void onClick(View v) {
        NotifyInfo info = (NotifyInfo) v.getTag();
        // The message is the short title, plus the URL on its own line when the URL is not empty.
        String content = info.getShortTitle();
        if (!TextUtils.isEmpty(info.getUrl())) {
            content = content + "\n" + info.getUrl();
        }
        new AlertDialog.Builder(v.getContext()).setTitle(info.getTitle()).setMessage(content)
                .setPositiveButton("确定", null).show();
        // Marked read before the list is rebuilt, so the tapped row drops its unread prefix and no
        // longer counts. With two unread rows, tapping one passes true to refreshNotifyState;
        // tapping the last one passes false.
        mNotifyDao.updateRead(info.getId());
        FloatMenuDataManager.instance(v.getContext()).refreshNotifyState(showNotify());
    }
}

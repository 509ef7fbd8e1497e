/*
 * Gift page kept as a single shared instance. The list and its adapter are created once in the
 * init hooks. Each onRefresh fetches gift data through FloatMenuDataManager, saves it to
 * CacheManager and replaces the list's contents in place, so the adapter that wraps the same list
 * shows the change. A failed fetch only toasts the message and leaves the current rows on screen.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.holder.gift.AccountGiftAdapter;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.FloatMenuDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包页：礼包列表，每行由AccountGiftHolder展示和领取
 */
public class AccountGiftContentView extends BaseContentView {
    /**
     * Keeps the first Context it was given; later getInstance calls ignore their context and
     * return this same page.
     */
    private static AccountGiftContentView mInstance;
    private List<AccountGiftListResponse.GiftData> mGiftList;
    private AccountGiftAdapter mAdapter;

    private AccountGiftContentView(Context context) {
        super(context, LayoutInflater.from(context).inflate(
                GetResIdUtil.getId(context, "layout", "content_account_gift"), null, false));
    }

    public static AccountGiftContentView getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AccountGiftContentView(context);
        }
        return mInstance;
    }

    @Override
    protected void initData() {
        // The adapter built in initView wraps this exact list object, so it is only cleared and
        // refilled, never reassigned.
        mGiftList = new ArrayList<>();
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) findView("rvw_gift_list");
        mAdapter = new AccountGiftAdapter(mGiftList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onRefresh() {
        FloatMenuDataManager.instance(mContext).getGiftData(new SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>>() {
            @Override
            public void onSuccess(List<AccountGiftListResponse.GiftData> giftDatas) {
                // The cache is updated on every successful fetch, before the rows change.
                CacheManager.instance(mContext).setGiftCache(giftDatas);
                mGiftList.clear();
                // Clearing and then adding keeps the adapter's reference; e.g. 3 old gifts and 5
                // fetched give 5 rows after notifyDataSetChanged.
                mGiftList.addAll(giftDatas);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String getName() {
        return "我的礼包";
    }
}

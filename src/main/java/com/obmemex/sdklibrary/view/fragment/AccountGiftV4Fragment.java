/*
 * Gift tab that shows either every cached gift or only those the filter counts as the user's own.
 * refreshList rebuilds mShowData, the list the adapter holds, from CacheManager's gift cache. It
 * runs when the view is created, after each network reply is written to the cache, and whenever
 * changeViewToGift switches the mode.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.holder.gift.AccountGiftAdapter;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.FloatMenuDataManager;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包页：全部礼包列表，或“我的礼包”（当前用户已领取的礼包）
 */
public class AccountGiftV4Fragment extends BaseV4Fragment {
    private RecyclerView mRvwGift;
    private AccountGiftAdapter mAdapter;
    private CacheManager mCacheManager;
    private List<AccountGiftListResponse.GiftData> mShowData = new ArrayList<>();
    /**
     * true shows all cached gifts, false only received ones; read by refreshList.
     */
    private boolean isGiftList = true;

    public boolean isGiftList() {
        return isGiftList;
    }

    /**
     * @param showAll true 全部礼包，false 我的礼包
     */
    public void changeViewToGift(boolean showAll) {
        isGiftList = showAll;
        refreshList();
    }

    @Override
    protected String setLayoutName() {
        return "fragment_account_gift_tab";
    }

    @Override
    protected void initData() {
        mCacheManager = CacheManager.instance(getActivity());
        mAdapter = new AccountGiftAdapter(mShowData);
    }

    @Override
    protected void initView(View rootView) {
        mRvwGift = findView("rvw_gift");
        mRvwGift.setAdapter(mAdapter);
        refreshList();
        // Cached data is shown first. A successful fetch overwrites the cache and re-filters; a
        // failure only toasts the message.
        FloatMenuDataManager.instance(getActivity()).getGiftData(new SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>>() {
            @Override
            public void onSuccess(List<AccountGiftListResponse.GiftData> giftData) {
                mCacheManager.setGiftCache(giftData);
                refreshList();
            }

            @Override
            public void onFailed(String errorMsg) {
                Toast.makeText(mRvwGift.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void initListener() {
    }

    private void refreshList() {
        // changeViewToGift may run before initData has made the adapter. In that case it only
        // records the mode, and initView filters with it later.
        if (mAdapter == null) {
            return;
        }
        // Cleared and refilled in place because the adapter was built on this same list object.
        mShowData.clear();
        List<AccountGiftListResponse.GiftData> cache = mCacheManager.getGiftCache();
        if (cache != null) {
            for (AccountGiftListResponse.GiftData data : cache) {
                // In all-gifts mode every entry passes; otherwise only entries whose isReceived()
                // is 2 pass. A cache of three gifts with values 1, 2 and 2 shows three rows in one
                // mode and two rows in the other.
                if (isGiftList || data.isReceived() == 2) {
                    mShowData.add(data);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}

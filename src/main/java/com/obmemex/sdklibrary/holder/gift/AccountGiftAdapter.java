/*
 * RecyclerView adapter showing one AccountGiftHolder row per GiftData in the list it was given, in
 * list order.
 */
package com.obmemex.sdklibrary.holder.gift;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import java.util.List;

/**
 * 礼包列表：每个礼包一行 AccountGiftHolder，数据为传入的列表
 */
public class AccountGiftAdapter extends RecyclerView.Adapter<AccountGiftHolder> {
    /**
     * This is the caller's list itself, not a copy, so later changes to it show once the adapter
     * is notified.
     */
    private final List<AccountGiftListResponse.GiftData> mGiftList;

    public AccountGiftAdapter(List<AccountGiftListResponse.GiftData> giftList) {
        mGiftList = giftList;
    }

    @Override
    public AccountGiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is resolved by the name item_account_gift at runtime; attachToRoot is
        // false because RecyclerView adds the row itself.
        return new AccountGiftHolder(LayoutInflater.from(parent.getContext()).inflate(
                GetResIdUtil.getId(parent.getContext(), "layout", "item_account_gift"), parent, false));
    }

    @Override
    public void onBindViewHolder(AccountGiftHolder holder, int position) {
        // The position is passed to the holder along with the item.
        holder.setData(mGiftList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mGiftList.size();
    }
}

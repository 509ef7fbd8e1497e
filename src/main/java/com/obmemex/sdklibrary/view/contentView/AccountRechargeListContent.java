/*
 * Recharge-record page that rebuilds a plain column of TextViews from OrderDataManager's orders
 * for the current user on every onRefresh, including once during construction. An empty-state
 * label is shown when there are no orders.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.sdklibrary.entity.pay.LocalOrderInfo;
import com.obmemex.sdklibrary.manager.OrderDataManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;

import java.util.List;

/**
 * 充值记录页：当前用户近三天未支付的订单
 */
public class AccountRechargeListContent extends BaseContentView {
    private LinearLayout mLlOrderList;
    private TextView mTvwEmpty;

    public AccountRechargeListContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(
                GetResIdUtil.getId(context, "layout", "content_account_recharge_list"), null, false));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mLlOrderList = (LinearLayout) findView("ll_order_list");
        mTvwEmpty = (TextView) findView("tvw_order_empty");
        // Runs inside the base constructor, so a current user with a uid must already exist when
        // this page is created.
        onRefresh();
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onRefresh() {
        String uid = UserDataManager.instance(mContext).getCurrentUser().getUid();
        List<LocalOrderInfo> orders = OrderDataManager.instance(mContext).getUserOrderList(uid);
        // All old rows are removed first, so repeated refreshes never duplicate orders.
        mLlOrderList.removeAllViews();
        // Each order becomes one row; e.g. a total_fee of "1999" shows as 19.99, while a
        // non-numeric fee throws NumberFormatException out of onRefresh.
        for (LocalOrderInfo order : orders) {
            TextView row = new TextView(mContext);
            row.setTextColor(Color.DKGRAY);
            // The padding values are raw pixels, not dp.
            row.setPadding(0, 12, 0, 12);
            // total_fee is in cents
            row.setText("订单号 " + order.getOrder_id() + "  金额 "
                    + String.format("%.2f", Long.parseLong(order.getTotal_fee()) / 100.0) + "元");
            mLlOrderList.addView(row);
        }
        // The label is a separate view beside the list; only its visibility changes here.
        mTvwEmpty.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getName() {
        return "充值记录";
    }
}

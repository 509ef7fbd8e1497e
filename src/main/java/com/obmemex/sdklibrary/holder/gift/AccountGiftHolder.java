/*
 * Binds one gift row and handles a tap on its claim button. The row shows the gift's name and
 * description, and setButtonEnable sets the button's text and enabled state from the received
 * code. A tap on gift 12 while it is unclaimed and the current user is not authenticated opens the
 * identity-binding content instead of claiming. Any other tap asks the platform to claim the gift.
 * On success the gift is marked claimed, the cache is updated and a result line is shown for three
 * seconds.
 */
package com.obmemex.sdklibrary.holder.gift;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.contentView.AccountBindIdContent;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

public class AccountGiftHolder extends BaseHolder<AccountGiftListResponse.GiftData> {
    private Context mContext;
    private TextView mTvwGiftName;
    private TextView mTvwGiftDescription;
    private TextView mTvwIsReceived;
    private TextView mReceiveResult;
    private CacheManager mCacheManager;
    private Handler mTimeHandler;
    private QLGamePlatform mPlatform;
    /**
     * The gift most recently bound to this row. The claim callback compares against it to tell
     * whether the row has since been reused for a different gift.
     */
    private AccountGiftListResponse.GiftData mData;

    public AccountGiftHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mCacheManager = CacheManager.instance(mContext);
        mTvwGiftName = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_gift_name"));
        mTvwGiftDescription = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_gift_description"));
        mTvwIsReceived = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_is_received"));
        mReceiveResult = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_receive_result"));
        mPlatform = QLGamePlatform.instance(mContext);

    }

    @Override
    public void setData(final AccountGiftListResponse.GiftData data, final int position) {
        mData = data;
        mTvwGiftName.setText(data.getGiftName());
        mTvwGiftDescription.setText(data.getDescription());
        // Runs on every bind, so a reused row never keeps the button state of the gift it showed
        // before.
        setButtonEnable(data);

        // A new listener is set on each bind and captures this bind's data and position. A tap
        // therefore always acts on the gift shown when it was bound.
        mTvwIsReceived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HTLog.e("gift 礼包id type_id == " + data.getGiftId());
                HTLog.e("gift 礼包名 type_name == " + data.getGiftName());
                HTLog.e("gift 礼包描述 explain == " + data.getDescription());
                HTLog.e("gift 是否已经领取 received == " + data.isReceived());

                UserData userData = UserDataManager.instance(mContext).getCurrentUser();

                //礼包Id为12且没有领取，并且当前用户未认证时，弹出身份绑定界面
                if (data.getGiftId() == 12 && data.isReceived() == 0 && !userData.isAuth()) {
                    HTLog.e("返回！！！");
                    ContentViewManager.instance().showContentIntoView(AccountDialog.class.getSimpleName(), new AccountBindIdContent(mContext));
                    return;
                }

                // The callback runs later, and by then the row may have been rebound to another
                // gift.
                mPlatform.receiveGift(mContext, data.getGiftId(), new SDKSimpleCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // 2 means claimed by the current user. The cached item at this position is
                        // updated; the button and the result text change only while this row still
                        // shows this gift.
                        data.setIsReceived(2);
                        // The cache entry is written at the position from bind time, even if the
                        // row has been rebound since.
                        mCacheManager.setItemGiftCache(data, position);
                        if (mData != data) {
                            return;
                        }
                        setButtonEnable(data);
                        mReceiveResult.setVisibility(View.VISIBLE);
                        // The no-argument Handler posts to the looper of the thread running this
                        // callback. After 3000 ms it hides the result line again.
                        mTimeHandler = new Handler();
                        mTimeHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mReceiveResult != null) {
                                    mReceiveResult.setVisibility(View.GONE);
                                }
                            }
                        }, 3000);
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        // On failure the gift's state is left unchanged and the platform's error
                        // message is shown in a toast.
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    private void setButtonEnable(AccountGiftListResponse.GiftData data) {
        boolean enable;
        //是否可点击
        enable = data.isReceived() == 0;
        switch (data.isReceived()) {
            //未领取
            case 0:
                mTvwIsReceived.setText("马上领取");
                break;

            //已经领取完了
            case 1:
                mTvwIsReceived.setText("已经领完了");
                break;

            //被当前用户领取
            case 2:
                mTvwIsReceived.setText("已领取");
                break;
        }

        // Both flags are set, so the view neither responds to clicks nor appears enabled.
        mTvwIsReceived.setClickable(enable);
        mTvwIsReceived.setEnabled(enable);
    }
}

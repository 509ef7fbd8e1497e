package com.obmemex.sdklibrary.manager;

import android.content.Context;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.notify.bean.NotifyInfo;
import com.obmemex.sdklibrary.notify.db.NotifyDAOImpl;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小浮标数据管理类
 */

public class FloatMenuDataManager {

    /**
     * 管理消息的回调
     */
    public interface NewMessageCallback {
        void onCheckGiftNewMessage(boolean isGiftUnRead);

        void onCheckNotifyNewMessage(boolean isNotifyUnRead);

        void onCheckSdkUpdateNewMessage(boolean isSdkUpdateUnRead);
    }

    private static volatile FloatMenuDataManager mFloatDataManager;
    private Context mContext;
    private List<NewMessageCallback> mMessageCallbacks;
    private boolean isGiftUnRead = false;
    private boolean isNotifyUnRead = false;
    private boolean isUpdateUnRead = false;
    protected QLGamePlatform mPlatform;
    private NotifyDAOImpl mNotifyDao;
    private List<NotifyInfo> mDBNotifyData;

    private FloatMenuDataManager(Context context) {
        mContext = context;
        mMessageCallbacks = new ArrayList<>();
        mPlatform = QLGamePlatform.instance(context);
        mNotifyDao = NotifyDAOImpl.getInstance(context);
        mNotifyDao.cleanExpirationData();
        //获取数据库缓存数据
        mDBNotifyData = mNotifyDao.getNotify(1, 10);
    }

    public static FloatMenuDataManager instance(Context context) {
        if (mFloatDataManager == null) {
            synchronized (FloatMenuDataManager.class) {
                if (mFloatDataManager == null) {
                    mFloatDataManager = new FloatMenuDataManager(context);
                }
            }
        }
        return mFloatDataManager;
    }

    /**
     * 在这里添加未读消息的回调监听
     * 方便在每一个fragment找到自己需要改变的部分
     *
     * @param callback
     */
    public void addNewMessageCallBack(NewMessageCallback callback) {
        mMessageCallbacks.add(callback);
    }

    public boolean isGiftUnRead() { return isGiftUnRead; }

    public boolean isNotifyUnRead() { return isNotifyUnRead; }

    public boolean isUpdateUnRead() { return isUpdateUnRead; }

    /**
     * 刷新礼包状态
     *
     * @param isUnread
     */
    public void refreshGiftState(boolean isUnread) {
        isGiftUnRead = isUnread;
        if (mMessageCallbacks == null || mMessageCallbacks.size() == 0) {
            return;
        }
        for (NewMessageCallback callback : mMessageCallbacks) {
            callback.onCheckGiftNewMessage(isUnread);
        }

    }

    /**
     * 刷新系统公告状态
     *
     * @param isUnread
     */
    public void refreshNotifyState(boolean isUnread) {
        isNotifyUnRead = isUnread;
        if (mMessageCallbacks == null || mMessageCallbacks.size() == 0) {
            return;
        }
        for (NewMessageCallback callback : mMessageCallbacks) {
            callback.onCheckNotifyNewMessage(isNotifyUnRead);
        }

    }

    /**
     * 刷新系统更新状态
     *
     * @param isUnread
     */
    public void refreshUpdateState(boolean isUnread) {
        isUpdateUnRead = isUnread;
        if (mMessageCallbacks == null || mMessageCallbacks.size() == 0) {
            return;
        }
        for (NewMessageCallback callback : mMessageCallbacks) {
            callback.onCheckSdkUpdateNewMessage(isUpdateUnRead);
        }

    }

    /**
     * 异步后台获取礼包更新数据
     *
     * @param giftCallback
     */
    public void getGiftData(final SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>> giftCallback) {
        //异步获取账号的礼包数据
        mPlatform.sendGetGiftListRequest(mContext, new SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>>() {
            @Override
            public void onSuccess(List<AccountGiftListResponse.GiftData> giftDatas) {
                int saveLastId = (Integer) SharedPreferenceUtil.getPreference(mContext, "gift_refresh_id", 0);
                int maxGiftId = 0;
                //判断是否有礼包需要更新
                for (AccountGiftListResponse.GiftData data : giftDatas) {
                    if (data.getGiftId() >= maxGiftId) {
                        maxGiftId = data.getGiftId();
                    }
                }
                if (maxGiftId > saveLastId) {
                    isGiftUnRead = true;
                } else {
                    isGiftUnRead = false;
                }
                HTLog.e("isGiftUnRead == " + isGiftUnRead);
                if (mMessageCallbacks != null && mMessageCallbacks.size() != 0) {
                    for (NewMessageCallback callback : mMessageCallbacks) {
                        callback.onCheckGiftNewMessage(isGiftUnRead);
                    }
                }
                if (isGiftUnRead) {
                    SharedPreferenceUtil.savePreference(mContext,
                            "gift_refresh_id", maxGiftId);
                }
                if (giftCallback != null) {
                    giftCallback.onSuccess(giftDatas);
                }
            }

            @Override
            public void onFailed(String error) {
                if (giftCallback != null) {
                    giftCallback.onFailed(error);
                }
            }
        });
    }

    /**
     * 异步后台 请求系统公告
     *
     * @param callBack
     */
    public void getNotifyData(final SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX> callBack, final int page) {

        mPlatform.getArticleList(mContext, 1, page, new SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX>() {
            @Override
            public void onSuccess(AccountNotifyListResponse.DataBeanX response) {
                //重新获取数据库中的数据
                mDBNotifyData = mNotifyDao.getNotify(page, 10);
                List<AccountNotifyListResponse.DataBeanX.DataBean> netData = response.getData();
                int saveLastId;
                //获取数据库中最新一条消息id
                if (mDBNotifyData.size() == 0) {
                    saveLastId = 0;
                } else {
                    saveLastId = mDBNotifyData.get(0).getId();

                }
                int maxNetNotifyId = 0;
                for (int i = 0; i < netData.size(); i++) {
                    AccountNotifyListResponse.DataBeanX.DataBean bean = netData.get(i);
                    int networkId = Integer.parseInt(bean.getId());
                    if (networkId >= maxNetNotifyId) {
                        maxNetNotifyId = networkId;
                    }
                }
                //判断此数据是否有需要删除的数据
                List<Integer> localIds = new ArrayList<>();
                List<Integer> networkIds = new ArrayList<>();
                for (NotifyInfo localInfo : mDBNotifyData) {
                    localIds.add(localInfo.getId());
                }
                for (AccountNotifyListResponse.DataBeanX.DataBean bean : netData) {
                    networkIds.add(Integer.parseInt(bean.getId()));
                }
                //获取差集后的数据
                List<Integer> notifyIds = CommonUtil.getListDifferent(localIds, networkIds);
                Map<Integer, Integer> networkMapId = new HashMap<Integer, Integer>();
                List<Integer> needDelId = new ArrayList<>();
                for (Integer netWorkId : networkIds) {
                    networkMapId.put(netWorkId, 1);
                }
                for (Integer notifyId : notifyIds) {
                    if (!networkMapId.containsKey(notifyId)) {
                        needDelId.add(notifyId);
                    }
                }
                if (needDelId.size() != 0) {
                    mNotifyDao.deleteDifNotifys(needDelId);
                    for (int i = mDBNotifyData.size() - 1; i >= 0; i--) {
                        if (needDelId.contains(mDBNotifyData.get(i).getId())) {
                            mDBNotifyData.remove(i);
                        }
                    }
                }
                //将新的公告写入数据库
                if (mNotifyDao != null) {
                    boolean isHaveNewData = false;
                    List<NotifyInfo> notifyInfos = new ArrayList<>();
                    if (page == 1 && netData.size() == 0) {
                        mNotifyDao.clearNotify();
                        mDBNotifyData.clear();
                    } else if (maxNetNotifyId > saveLastId) {
                        for (AccountNotifyListResponse.DataBeanX.DataBean notifyData : netData) {
                            if (Integer.parseInt(notifyData.getId()) > saveLastId) {
                                NotifyInfo info = new NotifyInfo(Integer.parseInt(notifyData.getId()), 0,
                                        Long.parseLong(notifyData.getAddtime()), Integer.parseInt(notifyData.getIsstrong()),
                                        notifyData.getTitle(), notifyData.getColor(), notifyData.getShorttitle(), notifyData.getUrl());
                                notifyInfos.add(info);
                                mDBNotifyData.add(info);
                                isHaveNewData = true;
                                isNotifyUnRead = true;
                            }
                        }
                        if (isHaveNewData) {
                            mNotifyDao.insertNotifyList(notifyInfos);
                        }
                    }
                    checkUnReadData();
                    if (callBack != null) {
                        callBack.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                if (callBack != null) {
                    callBack.onFailed(error);
                }
            }
        });
    }

    public void getUpdateData() {
        mPlatform.getUpdateData(mContext, new SDKSimpleCallBack<InitResponse.DataBean.UpdateBean>() {
            @Override
            public void onSuccess(InitResponse.DataBean.UpdateBean response) {
                InitResponse.DataBean.UpdateBean.FullBean updateData = response.getFull();
                if (updateData.getSdk_version() != null) {
                    String update_sdk_version = updateData.getSdk_version();
                    String update_now_sdk_version = (String) SharedPreferenceUtil.getPreference(mContext,
                            "sdk_version", "");
                    SelfLog.e("update_sdk_version ==  " + update_sdk_version);
                    if (!update_now_sdk_version.equals(update_sdk_version) && !update_sdk_version.equals("")){
                        refreshUpdateState(true);
                    }else{
                        refreshUpdateState(false);
                    }
                }else{
                    refreshUpdateState(false);
                }
            }

            @Override
            public void onFailed(String message) {
                refreshUpdateState(false);
            }
        });
    }

    /**
     * 所有未读消息数据筛选
     */
    private void checkUnReadData() {
        if (mMessageCallbacks == null || mMessageCallbacks.size() == 0) {
            return;
        }
        isNotifyUnRead = false;
        for (NotifyInfo info : mDBNotifyData) {
            if (info.getIsRead() == 0) {
                isNotifyUnRead = true;
                break;
            }
        }
        for (NewMessageCallback callback : mMessageCallbacks) {
            callback.onCheckNotifyNewMessage(isNotifyUnRead);
        }

    }


}

/*
 * Sends the SDK's account, payment, notice and reporting requests and turns each reply into either
 * an SDKEvent sent through SDKEventManager or a call on an SDKSimpleCallBack. Every request goes
 * through post, which counts a reply as success only when its state is "1" and hands the outcome
 * to an Answer whose ok or fail decides what to store and emit. Login replies store the user in
 * UserDataManager and make it current; later account changes, reports and payments read that
 * current user for uid and token. A successful pay order is saved in OrderDataManager and
 * mOrderInfo before a polling service and the payment page start.
 */
package com.obmemex.sdklibrary.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.obmemex.sdklibrary.QLApplicationManager;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.LocalOrderInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.http.progress.DefaultHttpProgress;
import com.obmemex.sdklibrary.http.progress.HttpProgress;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.BindPhoneNumberResponse;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.http.response.LoginResponse;
import com.obmemex.sdklibrary.http.work.HttpClient;
import com.obmemex.sdklibrary.http.work.ProgressDataCallback;
import com.obmemex.sdklibrary.manager.OrderDataManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SdkOperateParams;
import com.obmemex.sdklibrary.service.OrderPollingService;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.contentView.AccountWebContent;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;
import com.obmemex.sdklibrary.view.dialog.UpdateDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SDK 与服务器的请求，结果以事件(SDKEventManager)或回调返回，均在主线程
 */
public class QLGamePlatform {

    /**
     * Set to the order created by the most recent successful pay reply and shared by the whole
     * process; nothing in this class clears it.
     */
    public static LocalOrderInfo mOrderInfo;

    private static volatile QLGamePlatform mPlatform;

    /**
     * The context argument is unused; all callers share one instance created on first use under
     * double-checked locking.
     */
    public static QLGamePlatform instance(Context context) {
        if (mPlatform == null) {
            synchronized (QLGamePlatform.class) {
                if (mPlatform == null) {
                    mPlatform = new QLGamePlatform();
                }
            }
        }
        return mPlatform;
    }

    /** 下单应答：data = {order_id, url} */
    public static class OrderResponse extends BaseResponse {
        /**
         * pay reads values with get, so a missing key leaves null in the stored order.
         */
        public Map<String, String> data;
    }

    /**
     * Outcome of one post: ok only for a non-null reply with state "1", fail with a message in
     * every other case.
     */
    private abstract static class Answer<T> {
        abstract void ok(T response);

        abstract void fail(String msg);
    }

    /** 只记录结果 */
    private static class Logged extends Answer<BaseResponse> {
        /**
         * Prefix for both log lines; report passes the request path here.
         */
        private String mName;

        Logged(String name) {
            mName = name;
        }

        @Override
        void ok(BaseResponse response) {
            SelfLog.e(mName + " 成功");
        }

        @Override
        void fail(String msg) {
            SelfLog.e(mName + " 失败 " + msg);
        }
    }

    /** 失败时转给 SDKSimpleCallBack */
    private abstract static class Forward<T> extends Answer<T> {
        /**
         * Subclasses supply only ok, so success and failure reach the same callback object.
         */
        private SDKSimpleCallBack<?> mCallBack;

        Forward(SDKSimpleCallBack<?> callBack) {
            mCallBack = callBack;
        }

        @Override
        void fail(String msg) {
            mCallBack.onFailed(msg);
        }
    }

    /**
     * Dispatches on the operate string; an unmatched value does nothing. init, select_server,
     * submit, logout and pay send requests, while login opens LoginActivity through SDKViewManager
     * built from the application, and float emits a state-1 "show float" event at once.
     */
    public void execute(Context context, String operate, SdkOperateParams params) {
        SelfLog.e("execute " + operate + " " + params);
        switch (operate) {
            case "operate_init":
                init(context, SdkOperateParams.get(params, operate, new JSONObject()));
                break;
            case "operate_login":
                SDKViewManager.instance(QLApplicationManager.getApplication()).startActivity(LoginActivity.class);
                break;
            case "operate_select_server":
                report(context, "game/select_server", SdkOperateParams.get(params, operate, null));
                break;
            case "operate_submit":
                report(context, "game/submit_role", SdkOperateParams.get(params, operate, null));
                break;
            case "operate_logout":
                logout(context);
                break;
            case "operate_pay":
                pay(context, SdkOperateParams.get(params, operate, (PayInfo) null));
                break;
            case "operate_float":
                distribute("show float", result(new BaseResponse(), "1", ""));
                break;
        }
    }

    private void init(final Context context, JSONObject json) {
        // Flattens the JSON into string parameters with optString, so {"a":1} becomes a="1" and a
        // nested object is sent as its JSON text.
        Map<String, String> p = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            p.put(key, json.optString(key));
        }
        post(context, "sdk/init", p, InitResponse.class, null, new Answer<InitResponse>() {
            @Override
            void ok(InitResponse response) {
                // Success emits "init finish" with state "1" and the server data before the update
                // check runs.
                InitInfo info = result(new InitInfo(), "1", response.getMsg());
                info.setData(response.getData());
                distribute("init finish", info);
                checkUpdate(context, response.getData());
            }

            @Override
            void fail(String msg) {
                // Failure emits the same "init finish" event with state "0" and also an init error
                // event, so init-finish listeners hear both outcomes.
                distribute("init finish", result(new InitInfo(), "0", msg));
                error(ErrorEntity.ERROR_TYPE.ERROR_INIT, msg);
            }
        });
    }

    private void checkUpdate(final Context context, InitResponse.DataBean data) {
        // Saved before the null check so the current SDK version is recorded even when the reply
        // carries no update info.
        SharedPreferenceUtil.savePreference(context, "sdk_version", GameParams.GAME_SDK_VERSION);
        if (data == null || data.getUpdate() == null) {
            return;
        }
        JSONObject readInfo = new JSONObject();
        try {
            readInfo.put("sdk_version", GameParams.GAME_SDK_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new UpdateCheckHelper(context, new UpdateCheckHelper.CheckUpdateCallback() {
            @Override
            public void onNeedUpdate(final InitResponse.DataBean.UpdateBean.FullBean fullBean) {
                // The installer goes into QLGAME/downloads under the path DevicesUtil returns,
                // named QLGAME plus the offered version plus .apk.
                new UpdateDialog(context, fullBean, DevicesUtil.getFilePath(context, "/QLGAME/downloads/") + "/",
                        "QLGAME" + fullBean.getSdk_version() + ".apk", new UpdateDialog.OnForceStateCancelListener() {
                    @Override
                    public void onForce() {
                    }

                    @Override
                    public void onNormal() {
                        // Counts dismissals per offered version: a second cancel of version 2.1
                        // stores cancelTimes2.1 = 2, counting from 0 when the key is absent.
                        String key = "cancelTimes" + fullBean.getSdk_version();
                        SharedPreferenceUtil.savePreference(context, key,
                                (Integer) SharedPreferenceUtil.getPreference(context, key, 0) + 1);
                    }
                }).show();
            }

            @Override
            public void onNoNeedUpdate() {
            }
        }).checkUpdate(data.getUpdate(), readInfo);
    }

    public void sendLoginRequest(Context context, String userName, String pwd) {
        // A progress dialog is shown only when context is an Activity.
        login(context, "user/login", map("username", userName, "pwd", pwd), pwd, "login event",
                ErrorEntity.ERROR_TYPE.ERROR_LOGIN, progress(context, "正在登录..."));
    }

    public void sendRegisterRequest(Context context, String account, String pwd, HttpProgress progress) {
        // Unlike the other login paths, the caller chooses the progress indicator, and failures
        // are reported as register errors.
        login(context, "user/register", map("username", account, "pwd", pwd), pwd, "register event",
                ErrorEntity.ERROR_TYPE.ERROR_REGISTER, progress);
    }

    public void sendMobileLoginRequest(Context context, String phone, String code) {
        // Passes an empty password so login keeps any password already stored for this uid.
        login(context, "user/mobile_login", map("phone", phone, "code", code), "", "mobile login event",
                ErrorEntity.ERROR_TYPE.ERROR_LOGIN, progress(context, "正在登录..."));
    }

    public void sendVisitorLoginRequest(Context context) {
        // Identifies the visitor by the device UUID; a first-time visitor gets an empty stored
        // password.
        login(context, "user/visitor_login", map("uuid", DevicesUtil.getFinalUUID(context)), "", "login event",
                ErrorEntity.ERROR_TYPE.ERROR_LOGIN, progress(context, "正在登录..."));
    }

    /**
     * Shared by all four login requests: success replaces the stored record for the returned uid,
     * makes it current and then emits the given event; failure emits only an error event of the
     * given type, never that event.
     */
    private void login(final Context context, String path, Map<String, String> params, final String pwd,
                       final String event, final ErrorEntity.ERROR_TYPE errorType, HttpProgress progress) {
        post(context, path, params, LoginResponse.class, progress, new Answer<LoginResponse>() {
            @Override
            void ok(LoginResponse response) {
                LoginResponse.DataBean data = response.getData();
                UserDataManager manager = UserDataManager.instance(context);
                // Looked up before the new record is saved, since the password rule below needs
                // the old value.
                UserData stored = manager.getUserData(data.getUid());
                UserData user = new UserData();
                user.setUid(data.getUid());
                user.setUserName(data.getUsername());
                //手机号、游客登录不带密码，保留本地已存的密码
                user.setPwd(pwd.isEmpty() && stored != null ? stored.getPwd() : pwd);
                user.setToken(data.getToken());
                user.setAuth(data.isAuth());
                user.setPhone(data.isPhone());
                // Saving and setting the current user before distributing means event listeners
                // already see the new user.
                manager.updateUserData(user);
                manager.setCurrentUser(user);
                distribute(event, response);
            }

            @Override
            void fail(String msg) {
                error(errorType, msg);
            }
        });
    }

    public void sendVerifyCodeRequest(Context context, int type, String phone) {
        // Both outcomes arrive as "verify code event"; a failure is a new response with state "0"
        // and the message, and no error event is sent.
        post(context, "user/verify_code", map("type", String.valueOf(type), "phone", phone), BaseResponse.class, null,
                new Answer<BaseResponse>() {
                    @Override
                    void ok(BaseResponse response) {
                        distribute("verify code event", response);
                    }

                    @Override
                    void fail(String msg) {
                        distribute("verify code event", result(new BaseResponse(), "0", msg));
                    }
                });
    }

    public void sendBindPhoneRequest(Context context, String phone, String code, SDKSimpleCallBack cb) {
        // On success the current user's phone flag becomes true locally.
        userRequest(context, "user/bind_phone", map("phone", phone, "code", code), BindPhoneNumberResponse.class,
                new BindPhoneNumberResponse(), "bind mobile event", cb, user -> user.setPhone(true));
    }

    public void sendBindIDCardRequest(Context context, String name, String idNum, SDKSimpleCallBack cb) {
        // On success the current user is marked as authenticated locally.
        userRequest(context, "user/bind_id", map("name", name, "id_num", idNum), BaseResponse.class,
                new BaseResponse(), "bind id event", cb, user -> user.setAuth(true));
    }

    public void sendChangePwdRequest(Context context, String oldPwd, final String newPwd, SDKSimpleCallBack cb) {
        // The new password is stored locally only after the server accepts the change.
        userRequest(context, "user/change_pwd", map("old_pwd", oldPwd, "new_pwd", newPwd), BaseResponse.class,
                new BaseResponse(), "change pwd event", cb, user -> user.setPwd(newPwd));
    }

    /**
     * Edit applied to the current user after a successful account request, before it is saved.
     */
    private interface UserChange {
        void apply(UserData user);
    }

    /** 修改账号信息：成功后更新本地当前用户，发出事件并回调 */
    private <T extends BaseResponse> void userRequest(final Context context, String path, Map<String, String> params, Class<T> type,
                                                      final T failed, final String event, final SDKSimpleCallBack cb, final UserChange change) {
        // failed is filled with state "0" and the message so listeners get the same response class
        // on both outcomes; with no current user the reply is still emitted and cb called, but
        // nothing is saved. cb must not be null.
        post(context, path, params, type, null, new Answer<T>() {
            @Override
            void ok(T response) {
                UserData user = UserDataManager.instance(context).getCurrentUser();
                if (user != null) {
                    change.apply(user);
                    UserDataManager.instance(context).updateUserData(user);
                }
                distribute(event, response);
                cb.onSuccess(response);
            }

            @Override
            void fail(String msg) {
                distribute(event, result(failed, "0", msg));
                cb.onFailed(msg);
            }
        });
    }

    public void sendGetGiftListRequest(Context context, final SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>> cb) {
        // Sends no parameters and hands the gift list to cb without storing it in CacheManager.
        post(context, "user/gifts", null, AccountGiftListResponse.class, null, new Forward<AccountGiftListResponse>(cb) {
            @Override
            void ok(AccountGiftListResponse response) {
                cb.onSuccess(response.getData());
            }
        });
    }

    public void receiveGift(Context context, int giftId, final SDKSimpleCallBack<BaseResponse> cb) {
        // The gift id is sent as a decimal string; the whole reply goes to cb.
        post(context, "user/receive_gift", map("gift_id", String.valueOf(giftId)), BaseResponse.class, null,
                new Forward<BaseResponse>(cb) {
                    @Override
                    void ok(BaseResponse response) {
                        cb.onSuccess(response);
                    }
                });
    }

    public void getArticleList(Context context, int type, int page, final SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX> cb) {
        // type and page are sent as strings, and only the data part of the reply reaches cb.
        post(context, "sdk/notices", map("type", String.valueOf(type), "page", String.valueOf(page)),
                AccountNotifyListResponse.class, null, new Forward<AccountNotifyListResponse>(cb) {
                    @Override
                    void ok(AccountNotifyListResponse response) {
                        cb.onSuccess(response.getData());
                    }
                });
    }

    public void getUpdateData(Context context, final SDKSimpleCallBack<InitResponse.DataBean.UpdateBean> cb) {
        // Sends the current SDK version and passes only the update section of the reply's data to
        // cb.
        post(context, "sdk/update", map("sdk_version", GameParams.GAME_SDK_VERSION), InitResponse.class, null,
                new Forward<InitResponse>(cb) {
                    @Override
                    void ok(InitResponse response) {
                        cb.onSuccess(response.getData().getUpdate());
                    }
                });
    }

    public void sendPayReport(Context context, String uid, String money, String orderId) {
        // The outcome is only logged; callers get neither an event nor a callback.
        post(context, "pay/report", map("uid", uid, "money", money, "order_id", orderId), BaseResponse.class, null,
                new Logged("支付上报"));
    }

    private void report(Context context, String path, Object data) {
        // Sends the fields of data plus the current uid and token; the outcome is only logged
        // under the path.
        post(context, path, fields(context, data), BaseResponse.class, null, new Logged(path));
    }

    private void logout(final Context context) {
        // Both outcomes emit "logout event"; a failed request is turned into state "1" with a
        // signed-out message, so listeners see a success state either way.
        post(context, "user/logout", null, BaseResponse.class, null, new Answer<BaseResponse>() {
            @Override
            void ok(BaseResponse response) {
                distribute("logout event", response);
            }

            @Override
            void fail(String msg) {
                SelfLog.e("注销请求失败 " + msg);
                distribute("logout event", result(new BaseResponse(), "1", "已退出登录"));
            }
        });
        // Runs right after the request is issued, without waiting for the reply, so the local
        // sign-out happens even if the server call fails.
        UserDataManager.instance(context).setCurrentUser(null);
    }

    private void pay(final Context context, final PayInfo payInfo) {
        // Without a current user no order is requested and only a pay error event is sent.
        final UserData user = UserDataManager.instance(context).getCurrentUser();
        if (user == null) {
            error(ErrorEntity.ERROR_TYPE.ERROR_PAY, "请先登录");
            return;
        }
        post(context, "pay/order", fields(context, payInfo), OrderResponse.class, null, new Answer<OrderResponse>() {
            @Override
            void ok(OrderResponse response) {
                // Builds the local order record: status "-1", update time in milliseconds, ext and
                // total fee from payInfo, and the payment URL in data.
                LocalOrderInfo info = new LocalOrderInfo();
                info.setOrder_id(response.data.get("order_id"));
                info.setUid(user.getUid());
                info.setStatus("-1");
                info.setUpdateTime(String.valueOf(System.currentTimeMillis()));
                info.setExt(payInfo.getExt());
                info.setData(response.data.get("url"));
                info.setTotal_fee(payInfo.getTotal_fee());
                OrderDataManager orderManager = OrderDataManager.instance(context);
                // The order is saved, made current and kept in mOrderInfo before the polling
                // service starts with it as the orderInfo extra; the payment page then opens the
                // URL inside AccountDialog.
                orderManager.updateOrderData(info);
                orderManager.setCurrentOrder(info);
                mOrderInfo = info;
                Intent intent = new Intent(context, OrderPollingService.class);
                intent.putExtra("orderInfo", info);
                context.startService(intent);
                ContentViewManager.instance().showContentIntoView(AccountDialog.class.getSimpleName(),
                        new AccountWebContent.Builder(context, "支付", info.getData()).build());
            }

            @Override
            void fail(String msg) {
                error(ErrorEntity.ERROR_TYPE.ERROR_PAY, msg);
            }
        });
    }

    private <T extends BaseResponse> void post(Context context, String path, Map<String, String> params, Class<T> type,
                                               HttpProgress progress, final Answer<T> answer) {
        // Converts HttpClient's callback into one Answer call per result: a reply with state "1"
        // goes to ok, any other reply fails with the server's message, and a null reply fails with
        // a no-reply message.
        HttpClient.post(context, path, params, type, new ProgressDataCallback<T>(progress) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, T response) {
                if (response != null && "1".equals(response.getState())) {
                    answer.ok(response);
                } else {
                    answer.fail(response == null ? "服务器无应答" : response.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String msg, Exception e) {
                // The parent handler runs first, then the answer gets a generic network-error
                // message instead of the transport error.
                super.onFailure(statusCode, headers, msg, e);
                answer.fail("网络异常，请稍后重试");
            }
        });
    }

    /** 对象字段转为请求参数，uid/token 取当前用户 */
    private Map<String, String> fields(Context context, Object data) {
        // fastjson turns the bean into a JSONObject; null fields are left out and every other
        // value is sent as its string form, so a null ext produces no ext key.
        Map<String, String> p = new HashMap<>();
        if (data != null) {
            for (Map.Entry<String, Object> e : ((com.alibaba.fastjson.JSONObject) JSON.toJSON(data)).entrySet()) {
                if (e.getValue() != null) {
                    p.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        // uid and token are put last, so they overwrite same-named fields from data; without a
        // current user neither key is sent.
        UserData user = UserDataManager.instance(context).getCurrentUser();
        if (user != null) {
            p.put("uid", user.getUid());
            p.put("token", user.getToken());
        }
        return p;
    }

    /**
     * Pairs arguments as key then value: map("type","2","page","1") gives {type=2, page=1}; an odd
     * count throws ArrayIndexOutOfBoundsException and a repeated key keeps its last value.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    private static HttpProgress progress(Context context, String title) {
        // Returns null for a non-Activity context, and post passes that null on to
        // ProgressDataCallback.
        return context instanceof Activity ? new DefaultHttpProgress(context, title) : null;
    }

    /**
     * Changes and returns the same object, so callers keep its concrete type.
     */
    private static <T extends BaseResponse> T result(T response, String state, String msg) {
        response.setState(state);
        response.setMsg(msg);
        return response;
    }

    private void error(ErrorEntity.ERROR_TYPE type, String msg) {
        // The message is stored both as msg with state "0" and as errorMsg, and the entity is
        // emitted as "error event".
        ErrorEntity error = result(new ErrorEntity(), "0", msg);
        error.setErrorType(type);
        error.setErrorMsg(msg);
        distribute("error event", error);
    }

    private void distribute(String type, BaseResponse data) {
        SDKEventManager.instance().distribute(new SDKEvent<>(type, data));
    }
}

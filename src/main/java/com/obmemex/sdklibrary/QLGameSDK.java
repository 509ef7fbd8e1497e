/*
 * Holds the single SDK entry object that a game calls for init, login, server and role reporting,
 * payment, logout, exit and Activity lifecycle hooks. Each game-facing action wraps its input in
 * SdkOperateParams under an operation key and hands it to QLGamePlatform.execute. Results come
 * back as SDKEvents, which the registered events listener turns into SDKCallback calls, toasts and
 * a socket service start. init must run first: it stores the callback and a static context, and
 * sdkInit creates the platform, view manager and listener that the other methods use. The
 * lifecycle hooks keep SDKViewManager's activity list and current activity in step and forward to
 * ADHelper.
 */
package com.obmemex.sdklibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.LoginResponse;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.param.SdkOperateParams;
import com.obmemex.sdklibrary.platform.ADHelper;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.platform.QLGamePlatformHelper;
import com.obmemex.sdklibrary.service.QLSocketService;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SYSDiaLogUtils;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.activity.KickActivity;
import com.obmemex.sdklibrary.view.base.BlurBehind;
import com.obmemex.sdklibrary.view.base.OnBlurCompleteListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QLGameSDK {
    /**
     * Shared instance, volatile so the double-checked lock in defaultSDK publishes a fully built
     * object to other threads.
     */
    private static volatile QLGameSDK mGameSDK;
    /**
     * Set by init; while it is null the event listener drops every event.
     */
    private SDKCallback mCallback;
    private SDKViewManager mViewManager;
    private QLGamePlatform mPlatform;
    private SDKEventManager mEventManager;
    /**
     * Pause and resume timestamps, compared in onResumed to decide whether to log the user out.
     */
    private String mOnPausedTime;
    private String mOnResumedTime;

    /**
     * Static context stored by init; the event listener uses it for toasts and the socket service,
     * kickUser casts it to the Activity behind the blur, and onPaused uses it to tell which
     * activity is pausing.
     */
    private static Context mCurrentContext;

    /**
     * The first null check skips locking once the instance exists; the second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static QLGameSDK defaultSDK() {
        if (mGameSDK == null) {
            synchronized (QLGameSDK.class) {
                if (mGameSDK == null) {
                    mGameSDK = new QLGameSDK();
                }
            }
        }
        return mGameSDK;
    }

    /**
     * Private so defaultSDK is the only way to get an instance.
     */
    private QLGameSDK() {

    }

    /**
     * Registered in sdkInit under this class's simple name; SDKEventManager hands it each event,
     * whose type string picks the branch below and whose data is cast to the response type that
     * event carries.
     */
    private SDKEventCallBack events = new SDKEventCallBack() {
        @Override
        public void distribute(SDKEvent event) {
        if (mCallback == null) return;
        BaseResponse data = (BaseResponse) event.getmEventData();
        switch (event.getmEventType()) {
                case "init finish":
                    InitInfo initInfo=(InitInfo)data;
                    // State "1" is taken as success; any other value reports failure to the game
                    // with no init info.
                    if (data.getState().equals("1")) {
                        mCallback.onInit(true,initInfo);
                    } else {
                        mCallback.onInit(false,null);
                    }
                    break;
                case "login event":
                    LoginResponse.DataBean loginData = ((LoginResponse) data).getData();
                    if (loginData != null){
                        String code = loginData.getCode();
                        String verify_url = loginData.getVerify_url();
                        String sign = loginData.getSign();
                        // The token is stored in SDKParams and the long connection is started with
                        // the returned socket_ip before the game is told that login succeeded.
                        SDKParams.USER_TOKEN = loginData.getToken();
                        startSocketService(QLGameSDK.getCurrentContext(), loginData.getSocket_ip());
                        mCallback.onLogin(true, verify_url, code, sign);
                    }else {
                        mCallback.onLogin(false, null, null, null);
                    }
                    break;
                case "register event":
                    // Register and mobile login end the same way as login, so the game sees each
                    // of them as onLogin with the verify URL, code and sign.
                    LoginResponse.DataBean registerData = ((LoginResponse) data).getData();
                    if (registerData != null){
                        String code = registerData.getCode();
                        String sign=registerData.getSign();
                        String verify_url=registerData.getVerify_url();
                        SDKParams.USER_TOKEN = registerData.getToken();
                        startSocketService(QLGameSDK.getCurrentContext(), registerData.getSocket_ip());
                        mCallback.onLogin(true, verify_url, code, sign);
                    }else {
                        mCallback.onLogin(false, null, null, null);
                    }
                    break;
                case "mobile login event":
                    LoginResponse.DataBean mobileLoginData = ((LoginResponse) data).getData();
                    if (mobileLoginData != null){
                        String code = mobileLoginData.getCode();
                        String sign=mobileLoginData.getSign();
                        String verify_url=mobileLoginData.getVerify_url();
                        SDKParams.USER_TOKEN = mobileLoginData.getToken();
                        startSocketService(QLGameSDK.getCurrentContext(), mobileLoginData.getSocket_ip());
                        mCallback.onLogin(true, verify_url, code, sign);
                    }else {
                        mCallback.onLogin(false, null, null, null);
                    }
                    break;
                case "logout event":
                    HTLog.e("data == " + data);
                    // Clearing the token ends the session; in this branch the game is told the
                    // logout succeeded, whatever data holds.
                    SDKParams.USER_TOKEN = "";

                    mCallback.onLogout(true);
                    break;

                case "change pwd event"://修改密码后提示
                    // These account actions only show a toast when the state is "1"; other states
                    // produce neither a toast nor a callback.
                    if (data.getState().equals("1")) {
                        Toast.makeText(QLGameSDK.getCurrentContext(), "密码修改成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "bind mobile event"://手机绑定后提示
                    if (data.getState().equals("1")) {
                        Toast.makeText(QLGameSDK.getCurrentContext(), "手机绑定成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "unbind mobile event"://手机解绑后提示
                    if (data.getState().equals("1")) {
                        Toast.makeText(QLGameSDK.getCurrentContext(), "手机解绑成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "bind id event"://身份证绑定后提示
                    if (data.getState().equals("1")) {
                        Toast.makeText(QLGameSDK.getCurrentContext(), "身份证绑定成功", Toast.LENGTH_LONG).show();
                    }
                    break;

                case "share result event":
                    SelfLog.e("EVENT_SHARE");
                    break;

                case "error event":
                    // A null error, or one with no type, skips the type switch and only toasts the
                    // message, or an empty string when error is null.
                    ErrorEntity error = (ErrorEntity) data;

                    if (error != null && error.getErrorType() != null) {
                            switch (error.getErrorType()) {
                                case ERROR_INIT:
                                    HTLog.e("初始化失败");

                                    mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_INIT, error.getErrorMsg());
                                    break;

                                // Login and register failures are both toasted to the player and
                                // passed to onFailed; the other known types only go to onFailed,
                                // and unknown types are just logged.
                                case ERROR_LOGIN:
                                    HTLog.e("登录失败");
                                    Toast.makeText(QLGameSDK.getCurrentContext(), error.getErrorMsg(), Toast.LENGTH_LONG).show();

                                    mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_LOGIN, error.getErrorMsg());
                                    break;

                                case ERROR_PAY:
                                    HTLog.e("支付出错");
                                    mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_PAY, error.getErrorMsg());
                                    break;

                                case ERROR_REGISTER:
                                    HTLog.e("注册失败");
                                    Toast.makeText(QLGameSDK.getCurrentContext(), error.getErrorMsg(), Toast.LENGTH_LONG).show();

                                    mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_REGISTER, error.getErrorMsg());
                                    break;

                                case ERROR_LOGOUT:
                                    HTLog.e("注销失败");

                                    mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, error.getErrorMsg());
                                    break;

                                case ERROR_CONTEXT:
                                    HTLog.e("环境变量出错，请检查生命周期回调等");
                                    mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_CONTEXT, error.getErrorMsg());
                                    break;
                                default:
                                    SelfLog.e("其他失败");
                                    break;
                            }
                    } else {
                        Toast.makeText(QLGameSDK.getCurrentContext(), error != null ? "" + error.getErrorMsg() : "", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * The listener is added before operate_init is executed, so it is in place when the init
     * result event is distributed.
     */
    private void sdkInit(Context context) {
        QLGamePlatformHelper.instance(context).checkActive(context);
        mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        mEventManager = SDKEventManager.instance();
        mEventManager.addEventListener(QLGameSDK.class.getSimpleName(), events);//监听器

        SdkOperateParams initParams = new SdkOperateParams();
        // Bundles the static game parameters that the init request carries.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel_id", GameParams.GAME_CHANNEL_ID);
            jsonObject.put("package_name", GameParams.GAME_PACKAGE_NAME);
            jsonObject.put("isH5", GameParams.IS_H5);
            jsonObject.put("game_id", GameParams.GAME_ID);
            jsonObject.put("package_version", GameParams.GAME_PACKAGE_VERSION);
            jsonObject.put("sdk_version", GameParams.GAME_SDK_VERSION);
            jsonObject.put("gameUrl", GameParams.H5_GAME_URL);
            //渠道包标记
            jsonObject.put("channel_package", GameParams.CHANNEL_PACKAGE);
            jsonObject.put("channel_version", GameParams.CHANNEL_VERSION);
            //解析key
            jsonObject.put("game_key", GameParams.GAME_KEY);
        } catch (JSONException e) {
            // A JSONException is only printed; the request still goes out with whatever fields
            // were put before the exception.
            e.printStackTrace();
        }
        // The parameters go under the same key as the operation name, the pattern every operation
        // in this class follows.
        initParams.put("operate_init", jsonObject);

        mPlatform = QLGamePlatform.instance(context);
        mPlatform.execute(context, "operate_init", initParams);
    }

    /**
     * Must be the first call: it sets the callback and static context that the listener and
     * kickUser read, and only sdkInit assigns mPlatform, which login, pay and the other operations
     * use.
     */
    public void init(Context context, SDKCallback callback) {
        mCallback = callback;
        mCurrentContext = context;
        // The theme id is looked up by resource name at run time.
        context.setTheme(GetResIdUtil.getId(context, "style", "SplashTheme"));//获取style主题文件
        // QLSplashActivity sets PERMISSION_FLAG once its permissions are granted; without the flag
        // the process exits after a short toast saying initialization failed because required
        // permissions are denied.
        if (SDKParams.PERMISSION_FLAG) {
            DevicesUtil.refreshOAID(context);
            sdkInit(context);
            ADHelper.instance().init(context);
        } else {
            Toast.makeText(context, "必要权限被禁止，初始化失败", Toast.LENGTH_SHORT).show();
            System.exit(0);
        }
    }

    /**
     * 开始登录
     *
     * @param context
     */
    public void login(Context context) {
        // Login sends no parameters; its result arrives as a login event or an error event.
        mPlatform.execute(context, "operate_login", null);
    }


    /**
     * 提交选服数据
     *
     * @param context
     * @param submitServerData
     */
    public void submitServerData(Context context, SubmitServerData submitServerData) {
        SdkOperateParams operateParams = new SdkOperateParams();
        operateParams.put("operate_select_server", submitServerData);
        mPlatform.execute(context, "operate_select_server", operateParams);

    }

    public void submitRoleData(Context context, SubmitRoleData roleData) {
        SdkOperateParams operateParams = new SdkOperateParams();
        operateParams.put("operate_submit", roleData);
        mPlatform.execute(context, "operate_submit", operateParams);
    }


    public void logout(Context context) {
        mPlatform.execute(context, "operate_logout", null);
    }

    /**
     * context must be an Activity, since it is cast to post a confirm dialog on the UI thread;
     * confirming calls ADHelper.exit and then kills this process, while cancelling leaves the game
     * running.
     */
    public void exit(Context context, boolean isExit) {
        HTLog.i("context == " + context);
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYSDiaLogUtils.showConfirmDialog(activity, "是否退出", " ", "确认", "取消",
                        new SYSDiaLogUtils.ConfirmDialogListener() {
                            @Override
                            public void onClickButton(boolean cancelClicked, boolean confirmClicked) {
                                if (confirmClicked) {
                                    ADHelper.instance().exit();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }
                        });
            }
        });
    }

    /**
     * The message goes into KickActivity's static field before the launch so the activity can show
     * it; the view manager is created here if needed, but mCurrentContext must still be an
     * Activity for the blur step.
     */
    public void kickUser(String msg) {
        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        }
        KickActivity.kickMsg = msg;
        BlurBehind.getInstance().execute((Activity) mCurrentContext, () -> mViewManager.startActivity(KickActivity.class));
    }

    public void pay(Context context, PayInfo payinfo) {
        SdkOperateParams payParams = new SdkOperateParams();
        payParams.put("operate_pay", payinfo);
        mPlatform.execute(context, "operate_pay", payParams);

    }

    /**
     * 打开悬浮窗
     *
     * @param context
     */
    public void showFloatMenu(Context context) {
        SdkOperateParams operateParams = new SdkOperateParams();
        // The flag true is the only value this method sends for the float operation.
        operateParams.put("operate_float", true);
        mPlatform.execute(context, "operate_float", operateParams);
    }

    /**
     * Each lifecycle hook creates the view manager on demand, so it works even before init;
     * onCreate adds the activity to the manager's list.
     */
    public void onCreate(Context activityContext) {
        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        }
        HTLog.e("addActivity == " + activityContext);
        mViewManager.addActivity((Activity) activityContext);
    }

    public void onRestart(Context context) {
    }

    public void onStart(Context context) {
    }

    public void onResumed(Context context) {
        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        }
        mViewManager.setCurrentActivity((Activity) context);
        Date date = new Date();
        // The resume stamp is compared with the last pause stamp; when CommonUtil.isNextDay
        // returns true the user is logged out before ADHelper hears of the resume.
        mOnResumedTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(date);
        if (CommonUtil.isNextDay(mOnPausedTime, mOnResumedTime)) {
            logout(context);
        }
        ADHelper.instance().onResume(context);
    }

    public void onPaused(Context context) {
        // Only the context given to init clears the current activity, compared by reference, so
        // pausing any other activity leaves it set.
        if (mCurrentContext == context) {
            if (mViewManager == null) {
                mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
            }
            mViewManager.setCurrentActivity(null);
        }
        Date date = new Date();
        // Recorded on every pause so the next onResumed has a stamp to compare against.
        mOnPausedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

        ADHelper.instance().onPaused(context);
    }

    public void onStopped(Context context) {

    }

    public void onDestroyed(Context context) {
        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        }
        // Drops the activity from the manager's list, the pair of onCreate's addActivity.
        mViewManager.removeActivity((Activity) context);

        ADHelper.instance().onDestroy(context);
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Context context, Intent intent) {
    }

    /**
     * Null until init has run.
     */
    public static Context getCurrentContext() {
        return mCurrentContext;
    }

    //启动长连接
    private void startSocketService(Context context, String host_port) {
        // Started through the application context so the service is not tied to the caller's
        // lifetime; the address goes in the targetHostAndPort extra.
        Intent intent = new Intent(context, QLSocketService.class);
        intent.putExtra("targetHostAndPort", host_port);
        context.getApplicationContext().startService(intent);
    }


}

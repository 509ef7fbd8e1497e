/*
 * Singleton that tracks the SDK's live activities and registered dialogs, and reacts to SDK events
 * by closing the login screen, showing the float view and a login toast, or closing the account
 * dialog on logout. The constructor registers a listener with the shared SDKEventManager, so the
 * first instance(...) call wires up event handling. Several helpers use the last entry of
 * mActivityList as the host for new views, so addActivity must have run before a login, register
 * or show-float event arrives. Activities are launched from the current activity when one is set,
 * otherwise from the application with a new-task flag.
 */
package com.obmemex.sdklibrary.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseDialog;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;
import com.obmemex.sdklibrary.view.dialog.IdentifyVerifyDialog;
import com.obmemex.sdklibrary.view.floatMenu.FloatView;
import com.obmemex.sdklibrary.widget.LoginResultToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 生命周期管理类
 */
public class SDKViewManager {
    /**
     * Per-instance simple class name, used as the tag for the HTLog.d calls below.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Volatile so the double-checked locking in instance(...) never hands out a partly built
     * object to another thread.
     */
    private static volatile SDKViewManager mViewManager;
    /**
     * Public and replaceable: release() and AppExit() set it to null, after which getActivityList
     * and addActivity create a LinkedList in its place.
     */
    public List<Activity> mActivityList = new ArrayList<>();
    /**
     * Keyed by the dialog's simple class name, so adding a second dialog of the same class
     * replaces the earlier entry.
     */
    private HashMap<String, BaseDialog> mDialogMap;

    private Application mApplication;
    private Activity mCurrentActivity;
    private FloatView mFloatView;
    private SDKEventManager mEventManager;;

    public SDKViewManager(Application application) {
        this.mDialogMap = new HashMap<>();
        this.mApplication = application;
        this.mEventManager = SDKEventManager.instance();
        // Registered under this class's simple name; the callback switches on the event type
        // string.
        this.mEventManager.addEventListener(getClass().getSimpleName(), new SDKEventCallBack() {
            @Override
            public void distribute(SDKEvent event) {
                BaseResponse response = (BaseResponse) event.getmEventData();
                // Login, register and mobile login events all close a LoginActivity, show the
                // float view and show a toast; unmatched event types do nothing.
                switch (event.getmEventType()) {
                    case "login event":
                        killActivity(LoginActivity.class);
                        showFloatView();
                        showLoginToast();
                        break;
                    case "logout event":
                        dismissDialog(AccountDialog.class);
                        toggleFloatVisibility();
                        if (GameParams.IS_H5) {
                        }
                        break;
                    case "register event":
                        killActivity(LoginActivity.class);
                        showFloatView();
                        showLoginToast();
                        break;

                    case "mobile login event":
                        killActivity(LoginActivity.class);
                        showFloatView();
                        showLoginToast();
                        break;

                    case "show float":
                        showFloatView();
                        break;

                }
            }
        });
    }

    /**
     * The application argument is used only when the instance is first created; later calls return
     * the existing instance whatever they pass.
     */
    public static SDKViewManager instance(Application application) {
        if (mViewManager == null) {
            synchronized (SDKViewManager.class) {
                if (mViewManager == null) {
                    mViewManager = new SDKViewManager(application);
                }
            }
        }
        return mViewManager;
    }

    //判断弹出强制实名认证
    private void checkUserIdentify() {
        // Any dialog still in mDialogMap suppresses the identity prompt; its entries are only
        // logged.
        if(mDialogMap.size() > 0){
            //弹出了其他页面
            for (Map.Entry<String,BaseDialog> entry : mDialogMap.entrySet()){
                HTLog.e("key == " + entry.getKey()+ "   ;value == " + entry.getValue());
            }
        }else{
            // Reached only with no registered dialogs and an unauthenticated user; the message
            // text is read through mCurrentActivity, which must be non-null here, while the dialog
            // is hosted by the last tracked activity.
            if (!UserDataManager.instance(mApplication).getCurrentUser().isAuth()) {

                Activity currentActivity = mCurrentActivity;
                String notice = "" + currentActivity.getString(
                        GetResIdUtil.getId(currentActivity, "string", "notice_message_identify_verify"));
                HTLog.e("提醒内容");
                HTLog.e(notice + "");
                IdentifyVerifyDialog authDialog = new IdentifyVerifyDialog(mActivityList
                        .get(mActivityList.size() - 1), notice);
                authDialog.show();
            }
        }
    }

    public void showFloatView() {
        // Created once, bound to the last tracked activity at that moment, and reused by later
        // calls; an empty list throws IndexOutOfBoundsException.
        if (mFloatView == null) {
            mFloatView = new FloatView(
                    mActivityList.get(mActivityList.size() - 1));
        }
        mFloatView.show();
        // When OPEN_ADULT_SWITCH equals 2, every show also checks whether the identity prompt is
        // needed.
        if (SDKParams.OPEN_ADULT_SWITCH == 2) {
            checkUserIdentify();
        }
    }

    public void showPhoneHint() {
        // Shares the same lazily created float view as showFloatView, so both act on one instance.
        if (mFloatView == null) {
            mFloatView = new FloatView(
                    mActivityList.get(mActivityList.size() - 1));
        }
        mFloatView.checkPromptingFlag();
    }

    private void dismissFloatView() {

    }

    private void showLoginToast() {
        // Hosted by the last tracked activity; an empty list throws IndexOutOfBoundsException.
        LoginResultToast toast = new LoginResultToast(
                mActivityList.get(
                        mActivityList.size() - 1
                )
        );
        toast.show();
    }

    public void toggleFloatVisibility() {
        if (mFloatView != null) {
            // With a known current activity the toggle is posted to its UI thread; otherwise it
            // runs on the calling thread.
            if (mCurrentActivity != null) {
                SelfLog.e("隐藏浮标");
                mCurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFloatView.visibilityToggle();
                    }
                });
            } else {
                mFloatView.visibilityToggle();
            }
        }
    }

    public void addView(BaseDialog dialog) {
        // Only dialogs added here can later be found by dismissDialog, which looks them up by the
        // same simple class name.
        mDialogMap.put(dialog.getClass().getSimpleName(), dialog);
    }

    public void showDialog(BaseDialog dialog) {
        // Shows without registering, so this dialog neither blocks checkUserIdentify nor can be
        // closed through dismissDialog unless addView was also called.
        dialog.show();
    }

    public void dismissDialog(Class tClass) {
        // Does nothing when no dialog of that class name is registered; otherwise it dismisses the
        // dialog and then drops its entry.
        BaseDialog dialog = mDialogMap.get(tClass.getSimpleName());
        if (dialog != null) {
            dialog.dismiss();
            mDialogMap.remove(tClass.getSimpleName());
        }
    }

    public HashMap<String, BaseDialog> getDialogMap() {
        return mDialogMap;
    }

    public void startActivity(Intent intent) {
        if (mApplication == null) {
            sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_CONTEXT, "application为空，请检查生命周期回调，或者" +
                    "Application 设置");
            return;
        }
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK;
        // setFlags replaces any flags already set on the intent.
        if (getCurrentActivity() == null) {
            HTLog.d(TAG, "mCurrentActivity == null when startActivity(Intent)");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApplication.startActivity(intent);
        } else {
            getCurrentActivity().startActivity(intent);
        }
    }

    public void startActivity(Class tClass) {
        if (mApplication == null) {
            sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_CONTEXT, "application为空，请检查生命周期回调，或者" +
                    "Application 设置");
            return;
        }
        // Builds an explicit intent against the application context and defers to
        // startActivity(Intent) for the choice of launcher.
        Intent intent = new Intent(mApplication, tClass);
        startActivity(intent);
    }

    /**
     * 释放activity列表及引用
     */
    public void release() {
        // The list is cleared before its reference is dropped; after this, startActivity calls
        // only send an error event.
        mActivityList.clear();
        mActivityList = null;
        mCurrentActivity = null;
        mApplication = null;
    }

    public void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public List<Activity> getActivityList() {
        if (mActivityList == null)
            mActivityList = new LinkedList<>();
        return mActivityList;
    }

    public void addActivity(Activity activity) {
        if (mActivityList == null) {
            mActivityList = new LinkedList<>();
        }
        // Same class-level lock as the removal methods; the contains check keeps each activity in
        // the list at most once.
        synchronized (SDKViewManager.class) {
            if (!mActivityList.contains(activity)) {
                mActivityList.add(activity);
            }
        }
    }

    public void removeActivity(Activity activity) {
        if (mActivityList == null) {
            HTLog.d(TAG, "mActivityList == null when removeActivity(Activity)");
            return;
        }

        synchronized (SDKViewManager.class) {
            if (mActivityList.contains(activity)) {
                mActivityList.remove(activity);
            }
        }
    }

    public Activity removeActivity(int position) {
        if (mActivityList == null) {
            HTLog.d(TAG, "mActivityList == null when removeActivity(int)");
            return null;
        }

        synchronized (SDKViewManager.class) {
            // Only indices from 1 to size minus 1 are removed; any other value, including 0,
            // returns null.
            if (position > 0 && position < mActivityList.size())
                return mActivityList.remove(position);
        }

        return null;
    }

    public void killActivity(Class<?> tClass) {
        if (mActivityList == null) {
            HTLog.d(TAG, "mActivityList == null when killActivity");
            return;
        }
        // Finishes and untracks only the first activity whose class equals tClass exactly;
        // breaking right after removal stops the for-each loop from continuing over a list it just
        // changed, which would throw ConcurrentModificationException.
        for (Activity activity : mActivityList) {
            HTLog.e("activity list == "+activity);
            if (activity.getClass().equals(tClass)) {
                activity.finish();
                this.removeActivity(activity);
                break;
            }
        }
    }

    public boolean activityInstanceIsLive(Activity currentActivity) {
        if (mActivityList == null) {
            HTLog.d(TAG, "mActivityList == null when activityInstanceIsLive");
            return false;
        }

        return mActivityList.contains(currentActivity);
    }

    public boolean activityClassIsLive(Class<?> tClass) {
        if (mActivityList == null) {
            HTLog.d(TAG, "mActivityList == null when activityClassIsLive");
            return false;
        }

        // Exact class match, so instances of subclasses do not count.
        for (Activity activity : mActivityList) {
            if (activity.getClass().equals(tClass)) {
                return true;
            }
        }
        return false;
    }

    public void killAll() {
        // The iterator's own remove empties the list safely during iteration; getActivityList
        // supplies a fresh list if the field was null.
        Iterator<Activity> iterator = this.getActivityList().iterator();
        while (iterator.hasNext()) {
            Activity next = iterator.next();
            next.finish();
            iterator.remove();
        }
    }

    private void sendErrorData(ErrorEntity.ERROR_TYPE type, String error) {
        // Packs the error into an "error event" with state "0" and hands it to the shared event
        // manager, which passes it to its listeners.
        ErrorEntity errorEntity = new ErrorEntity();
        errorEntity.setState("0");
        errorEntity.setErrorType(type);
        errorEntity.setErrorMsg(error);
        SDKEvent event = new SDKEvent<ErrorEntity>("error event", errorEntity);
        mEventManager.distribute(event);
    }

    /**
     * 关闭manager管理的所有activity，并结束进程
     */
    public void AppExit() {
        try {
            // Finishes every tracked activity, drops the list, kills this package's background
            // processes and exits the VM with status 0; any exception, such as the
            // NullPointerException from a null mApplication after release(), is only printed and
            // the exit is skipped.
            killAll();
            if (mActivityList != null) {
                mActivityList = null;
            }

            ActivityManager activityMgr = (ActivityManager) mApplication
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.killBackgroundProcesses(mApplication.getPackageName());

            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}

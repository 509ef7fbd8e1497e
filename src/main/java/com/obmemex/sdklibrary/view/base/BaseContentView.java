/*
 * Base class for the account pages. It holds the page's inflated root view, its context and the
 * shared QLGamePlatform. For subclasses it provides view lookup by resource name and a request
 * callback that toasts failures. Subclasses implement the three init hooks, onRefresh and getName,
 * and may override isCanBack and onDestroy.
 */
package com.obmemex.sdklibrary.view.base;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;

/**
 * A page shown inside AccountDialog. The constructor runs initData, initView and initListener,
 * so subclass fields set there must not have initializers.
 */
public abstract class BaseContentView {
    protected Context mContext;
    protected QLGamePlatform mPlatform;
    private View mView;

    public BaseContentView(Context context, View view) {
        mContext = context;
        mView = view;
        // Assigned before the init hooks run, so subclasses can use mContext, mPlatform and
        // findView inside them.
        mPlatform = QLGamePlatform.instance(context);
        initData();
        initView(view);
        initListener();
    }

    protected View findView(String idName) {
        // The name is resolved among the app package's id resources; an unknown name resolves to
        // id 0.
        return mView.findViewById(GetResIdUtil.getId(mContext, "id", idName));
    }

    /**
     * 表单请求的回调：失败时提示服务器消息，成功提示由QLGameSDK的事件给出
     */
    protected SDKSimpleCallBack toastOnFailure() {
        return new SDKSimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailed(String errorMsg) {
                // The failure message is shown as is and nothing else happens; a success is
                // ignored here.
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    public View getView() {
        return mView;
    }

    protected abstract void initData();

    protected abstract void initView(View view);

    protected abstract void initListener();

    public abstract void onRefresh();

    public abstract String getName();

    /**
     * Defaults to false; subclasses override it to report true.
     */
    public boolean isCanBack() {
        return false;
    }

    /**
     * Empty hook for releasing page resources such as timers; overrides call super first.
     */
    public void onDestroy() {
    }
}

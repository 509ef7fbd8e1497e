package com.obmemex.sdklibrary.view.base;

import android.content.Context;
import android.view.View;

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
        mPlatform = QLGamePlatform.instance(context);
        initData();
        initView(view);
        initListener();
    }

    protected View findView(String idName) {
        return mView.findViewById(GetResIdUtil.getId(mContext, "id", idName));
    }

    public View getView() {
        return mView;
    }

    protected abstract void initData();

    protected abstract void initView(View view);

    protected abstract void initListener();

    public abstract void onRefresh();

    public abstract String getName();

    public boolean isCanBack() {
        return false;
    }

    public void onDestroy() {
    }
}

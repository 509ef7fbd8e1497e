/*
 * Base for SDK fragments. onCreateView inflates the layout named by the subclass and fills the
 * shared managers. It then runs initData, initView with the root view, and initListener in that
 * order before returning the view.
 */
package com.obmemex.sdklibrary.view.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.SDKViewManager;

public abstract class BaseV4Fragment extends Fragment {
    protected View rootView;
    /**
     * SDKViewManager实例
     */
    protected SDKViewManager mViewManager;
    /**
     * 平台实例
     */
    protected QLGamePlatform mPlatform;
    /**
     * 事件管理器
     */
    protected SDKEventManager mEventManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container only supplies layout parameters. attachToRoot is false because the
        // fragment manager adds the returned view itself.
        rootView = inflater.inflate(GetResIdUtil.getId(getActivity(), "layout", setLayoutName()), container, false);
        init();
        initData();
        initView(rootView);
        initListener();
        return rootView;
    }


    /**
     * 是继承基类的findViewById方法，方面引用
     * @param id
     * @param <T>
     * @return
     */
    protected <T extends View> T findView(String id) {
        return rootView.findViewById(GetResIdUtil.getId(getActivity(), "id", id));
    }



    private void init() {
        // Needs an attached activity. onCreateView is only called while the fragment is attached,
        // so getActivity() is available here.
        mViewManager =SDKViewManager.instance(getActivity().getApplication());
        mPlatform =QLGamePlatform.instance(getActivity());
        mEventManager= SDKEventManager.instance();
    }
    /**
     * 布局名字
     *
     */
    protected abstract String setLayoutName();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化View
     */
    protected abstract void initView(View rootView);

    /**
     * 初始化Listener
     */
    protected abstract void initListener();

}

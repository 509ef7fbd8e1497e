/*
 * Base for SDK windows shown as activities. It builds the content from a layout named by the
 * subclass, sizes and places the window from a type fixed in the constructor, and reports create,
 * pause, resume and destroy to the QLGameSDK singleton. onCreate runs setContextView, which calls
 * init, initData, initView and initListener in that order; only then does it call setContentView
 * and apply the window parameters. Subclasses therefore already have mViewManager, mPlatform and
 * findView available in every hook.
 */
package com.obmemex.sdklibrary.view.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DisplayUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.SDKViewManager;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * SDKViewManager实例
     */
    protected SDKViewManager mViewManager;
    /**
     * 平台实例
     */
    protected QLGamePlatform mPlatform;
    private View rootView;
    private int mType;

    /**
     * The type is expected to be one of the TYPE constants. Any other value reaches the default
     * branch, and the window only gets the transparent, undimmed settings.
     */
    public BaseActivity(int type) {
        this.mType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass hooks run inside setContextView, so they execute before the view becomes
        // the content and before the window is sized.
        setContentView(setContextView());
        setWindowParams(mType);
        QLGameSDK.defaultSDK().onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QLGameSDK.defaultSDK().onDestroyed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QLGameSDK.defaultSDK().onPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QLGameSDK.defaultSDK().onResumed(this);
    }

    /**
     * 初始化View
     */
    public View setContextView() {
        View contentView = LayoutInflater.from(this).inflate(GetResIdUtil.getId(this, "layout", setLayoutName()), null, false);
        // The large minimum width makes the content stretch to whatever width the window allows,
        // so the width chosen in setWindowParams decides the final size.
        contentView.setMinimumWidth(10000);
        // Stored before the hooks run, so that findView works inside initData, initView and
        // initListener.
        rootView = contentView;
        init();
        initData();
        initView();
        initListener();
        return contentView;
    }

    private void init() {
        mViewManager = SDKViewManager.instance(getApplication());
        mPlatform = QLGamePlatform.instance(this);
    }

    /**
     * 是继承基类的findViewById方法，方面引用
     *
     * @param id
     * @param <T>
     * @return
     */
    protected <T extends View> T findView(String id) {
        // Looks the id up by its resource name at run time instead of through a compiled constant,
        // so subclasses refer to views by string names.
        return rootView.findViewById(GetResIdUtil.getId(this, "id", id));
    }

    /**
     * 设置Dialog的参数
     *
     * @param type
     */
    private void setWindowParams(int type) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        //设置无阴影
        window.setDimAmount(0);
        // 设置背景透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // Orientation is read once per call. Only the CENTER, LEFT and RIGHT widths depend on it.
        boolean landscape = CommonUtil.getScreenDirection(BaseActivity.this) == Configuration.ORIENTATION_LANDSCAPE;
        SelfLog.e("BaseActivity" + type);
        switch (type) {
            case TYPE.TYPE_CENTER:
                // On a 1080 px wide portrait screen this gives 972. On a 1920 px wide landscape
                // screen it gives 1056.
                params.width = (int) (DisplayUtil.getWidthMetrics(this) * (landscape ? 0.55 : 0.9));
                //采用wrap_content
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                params.windowAnimations = GetResIdUtil.getId(this, "style", "MyDialogRightAnim");
                // The centred window stays open when touched outside. The side panels below finish
                // the activity on such touches.
                setFinishOnTouchOutside(false);
                break;
            case TYPE.TYPE_LEFT:
                params.width = (int) (DisplayUtil.getWidthMetrics(this) * (landscape ? 0.5 : 0.85));
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.START;
                params.windowAnimations = GetResIdUtil.getId(this, "style", "MyDialogLeftAnim");
                setFinishOnTouchOutside(true);
                break;
            case TYPE.TYPE_RIGHT:
                params.width = (int) (DisplayUtil.getWidthMetrics(this) * (landscape ? 0.5 : 0.85));
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.END;
                params.windowAnimations = GetResIdUtil.getId(this, "style", "MyDialogRightAnim");
                setFinishOnTouchOutside(true);
                break;

            case TYPE.TYPE_FULL_SCREEN:
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                break;
            // Only the gravity is set here, so width and height keep whatever the window
            // attributes already held.
            case TYPE.TYPE_BOTTOM:
                params.gravity = Gravity.BOTTOM;
                break;
            case TYPE.TYPE_CENTER_WRAP:
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                params.windowAnimations = GetResIdUtil.getId(this, "style", "MyDialogRightAnim");
                setFinishOnTouchOutside(false);
                break;
            default:
                break;
        }
        // Changes made to params only take effect once they are written back to the window here.
        window.setAttributes(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 设置窗口资源ID
     */
    protected abstract String setLayoutName();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化Listener
     */
    protected abstract void initListener();

    /**
     * 窗口类型
     */
    protected interface TYPE {
        /**
         * 屏幕中间
         */
        int TYPE_CENTER = 0;
        /**
         * 底部
         */
        int TYPE_BOTTOM = 1;
        /**
         * 左侧
         */
        int TYPE_LEFT = 2;
        /**
         * 右侧
         */
        int TYPE_RIGHT = 3;
        /**
         * 全屏幕
         */
        int TYPE_FULL_SCREEN = 4;
        /**
         * Dialog自动调节宽度
         */
        int TYPE_CENTER_WRAP = 5;
    }
}

/*
 * Base for SDK dialogs. onCreate inflates the layout named by the subclass and runs init,
 * initData, initView and initListener in that order; during init the dialog registers itself with
 * SDKViewManager. Window size, position and animation come from the constructor's type but are
 * applied in show, after the window is displayed, so each show recomputes them for the current
 * orientation. Unlike the activity base, it sizes TYPE_CENTER in both directions and adds
 * TYPE_CENTER_VERTICAL_WRAP.
 */
package com.obmemex.sdklibrary.view.base;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DisplayUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.SDKViewManager;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;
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

    public BaseDialog(Context context, int type) {
        // The default theme is looked up by the style name MyDialogStyle. The other constructor
        // takes a theme id directly.
        super(context, GetResIdUtil.getId(context, "style", "MyDialogStyle"));
        this.mType=type;
        mContext=context;
    }

    public BaseDialog(Context context, int type, int themeResId) {
        super(context, themeResId);
        this.mType=type;
        mContext=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks run while the content view is built, so they already see rootView,
        // mViewManager and mPlatform set.
        setContentView(setContextView());
    }

    /**
     * 初始化View
     */
    public View setContextView(){
        View contentView = LayoutInflater.from(mContext).inflate(GetResIdUtil.getId(mContext, "layout", setLayoutName()), null, false);
        // The large minimum width lets the content stretch to the width chosen in setWindowParams.
        contentView.setMinimumWidth(10000);
        rootView=contentView;
        init();
        initData();
        initView();
        initListener();
        return contentView;
    }

    @Override
    public void show() {
        // Parameters are applied after super.show(), once the dialog's window is displayed, and
        // again on every later show.
        super.show();
        /**
         * 设置宽度
         */
        setWindowParams(mType);
    }
    private void init() {
        mViewManager =SDKViewManager.instance((Application)mContext.getApplicationContext());
        // Each dialog is handed to the view manager as soon as its content starts being built,
        // before initData runs.
        mViewManager.addView(this);
        mPlatform =QLGamePlatform.instance(mContext);
    }
    /**
     * 是继承基类的findViewById方法，方面引用
     * @param id
     * @param <T>
     * @return
     */
    protected <T extends View> T findView(String id) {
        // Resolves the id through getContext(), while inflation used mContext.
        return rootView.findViewById(GetResIdUtil.getId(getContext(), "id", id));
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
        boolean landscape = CommonUtil.getScreenDirection(getContext()) == Configuration.ORIENTATION_LANDSCAPE;
        SelfLog.e("BaseDialog" + type);
        switch (type) {
            case TYPE.TYPE_CENTER:
                /*横屏显示为0.55*屏幕宽度*/
                params.width = (int) (DisplayUtil.getWidthMetrics(getContext()) * (landscape ? 0.55 : 0.8));
                // A portrait screen of 1080x1920 gives 864x1152. A landscape screen of 1920x1080
                // gives 1056x756.
                params.height =(int) (DisplayUtil.getHeightMetrics(getContext()) * (landscape ? 0.7 : 0.6));
                params.gravity = Gravity.CENTER;
                params.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogRightAnim");
                setCanceledOnTouchOutside(false);
                break;
            case TYPE.TYPE_LEFT:
                // In landscape this is a full-height panel, half the screen wide, at the start
                // edge. In portrait it is a full-width sheet 60% of the screen tall at the bottom
                // start; for 1080x1920 that height is 1152. The side types leave
                // cancel-on-touch-outside as previously set.
                params.width  =  landscape?(int) (DisplayUtil.getWidthMetrics(getContext()) * ( 0.5)):WindowManager.LayoutParams.MATCH_PARENT;
                params.height =  !landscape?(int) (DisplayUtil.getHeightMetrics(getContext()) * 0.6):WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = landscape?Gravity.START:Gravity.BOTTOM | Gravity.START;
                params.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogLeftAnim");
                break;
            case TYPE.TYPE_RIGHT:
                params.width  =  landscape?(int) (DisplayUtil.getWidthMetrics(getContext()) * ( 0.5)):WindowManager.LayoutParams.MATCH_PARENT;
                params.height =  !landscape?(int) (DisplayUtil.getHeightMetrics(getContext()) * 0.6):WindowManager.LayoutParams.MATCH_PARENT;
                // Mirrors the left case on the end side, with the right-hand animation.
                params.gravity =  landscape?Gravity.END:Gravity.BOTTOM | Gravity.END;
                params.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogRightAnim");
                break;
            case TYPE.TYPE_FULL_SCREEN:
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                break;
            case TYPE.TYPE_BOTTOM:
                params.gravity = Gravity.BOTTOM;
                break;
            case TYPE.TYPE_CENTER_WRAP:
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                params.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogRightAnim");
                setCanceledOnTouchOutside(false);
                break;
            case TYPE.TYPE_CENTER_VERTICAL_WRAP:
                /*横屏显示为0.55*屏幕宽度*/
                params.width = (int) (DisplayUtil.getWidthMetrics(getContext()) * (landscape ? 0.55 : 0.8));
                params.height =WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                params.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogRightAnim");
                // Unlike the other centred types, touching outside cancels this dialog.
                setCanceledOnTouchOutside(true);
            default:
               break;
        }
        window.setAttributes(params);
    }


    /**
     * 设置窗口资源ID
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

        /**
         * 垂直方向自动调节高度
         */
        int TYPE_CENTER_VERTICAL_WRAP=6;


    }
}

/*
 * Shows a centred tips dialog whose title and HTML body are set through setTitle and setContent
 * before the views are built. The HTML is parsed on a worker thread so that remote images can be
 * fetched, and the result is posted back to the creating thread. dialogType controls dismissal: 1
 * lets the close icon and back button close it, while 2 hides the close icon and shows an OK
 * button that dismisses the dialog and logs out through the SDK.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DisplayUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.base.BaseDialog;

import java.io.InputStream;
import java.net.URL;

/**
 * 游客提示对话框
 */
public class VisitorTipsDialog extends BaseDialog {
    private ImageView mIvwClose;
    private TextView mTipsOK;
    private TextView mTvwTitle;
    private TextView noticeText;
    /**
     * Any value other than 1 makes the overridden dismiss and onBackPressed do nothing.
     */
    private int dialogType =1;//1可以关闭弹窗
    String mTitle;
    String mContent;

    public VisitorTipsDialog(Context context,int dialogType) {
        super(context, TYPE.TYPE_CENTER);
        this.dialogType = dialogType;

    }

    @Override
    protected String setLayoutName() {
        return "dialog_visitor_tips";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mIvwClose = findView("ivw_close");
        mTvwTitle = findView("tvw_notify_title");
        noticeText = findView("visitor_msg_tips");
        mTipsOK = findView("tvw_tips_ok");
        noticeText.setVisibility(View.VISIBLE);
        mTvwTitle.setText(mTitle);
        // In type 2 only the OK button is left as a way to close the dialog.
        if(dialogType==2){
            mIvwClose.setVisibility(View.GONE);
            mTipsOK.setVisibility(View.VISIBLE);
        }
        // View.post from another thread can be lost while the view is being attached: post through this thread's looper
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Html.fromHtml calls imageGetter for each image on this worker thread, so the
                // network reads stay off the UI thread.
                final Spanned spanned = Html.fromHtml(mContent, imageGetter, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        noticeText.setText(spanned);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void initListener() {
        mIvwClose.setOnClickListener(this);
        mTipsOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "ivw_close")) {
            dismiss();
        }
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_tips_ok")) {
            if (dialogType==2){
                // Calls the base dismiss directly because this class's dismiss ignores type 2.
                super.dismiss();
                QLGameSDK.defaultSDK().logout(mContext);
            }

        }
    }

    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                // Any failure to open or read the image source returns null for that image, and
                // parsing carries on.
                URL url = new URL(source);
                try (InputStream in = url.openStream()) {
                    drawable = Drawable.createFromStream(in, ""); //获取网路图片
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (drawable == null) {
                return null;
            }
            // The image bounds are its intrinsic size passed through DisplayUtil.dip2px for the
            // current context.
            drawable.setBounds(0, 0, DisplayUtil.dip2px(getContext(),drawable.getIntrinsicWidth()), DisplayUtil.dip2px(getContext(),drawable.getIntrinsicHeight()));
            return drawable;
        }
    };

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    @Override
    public void show() {
        // The window attributes are changed after the base show, once the window has been shown.
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setDimAmount(0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        boolean isLandscape = CommonUtil.getScreenDirection(getContext()) == Configuration.ORIENTATION_LANDSCAPE;
        // The size is a fraction of the display metrics. With a width metric of 1920 and a height
        // of 1080 in landscape, the window is 1056 by 756; in portrait with 1080 by 1920 it is 864
        // by 441.
        lp.width = (int) (DisplayUtil.getWidthMetrics(getContext()) * (isLandscape ? 0.55 : 0.8));
        lp.height = (int) (DisplayUtil.getHeightMetrics(getContext()) * (isLandscape ? 0.7 : 0.23));
        lp.gravity = Gravity.CENTER;
        lp.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogRightAnim");
        setCanceledOnTouchOutside(false);
        window.setAttributes(lp);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        HTLog.e("VisitorTipsDialog dismiss");
        // Type 2 dialogs ignore every dismiss call made through this method, including the close
        // icon.
        if (dialogType==1) {
            super.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    public void onBackPressed() {
        HTLog.e("VisitorTipsDialog onBackPressed");
        // Back closes only type 1 dialogs; in type 2 it is swallowed, leaving the OK button as the
        // way out.
        if (dialogType==1){
            super.onBackPressed();
        }
    }
}

package com.obmemex.sdklibrary.http.progress;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 单任务的进度条实现
 */
public class DefaultHttpProgress implements HttpProgress {

    private ProgressDialog mProgressDialog;
    private String mTitle;
    private Context mContext;

    public DefaultHttpProgress(Context context,String title){
        mProgressDialog = new ProgressDialog(context);
        mTitle = title;
    }

    @Override
    public void show() {
               if (mProgressDialog!=null) {
                   mProgressDialog.setMessage(mTitle);
                   mProgressDialog.show();
               }
    }

    @Override
    public void dismiss() {
                if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
    }
}

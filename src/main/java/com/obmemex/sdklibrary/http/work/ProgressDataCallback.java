package com.obmemex.sdklibrary.http.work;

import com.obmemex.sdklibrary.http.progress.HttpProgress;

import org.apache.http.Header;

public abstract class ProgressDataCallback<T> implements DataCallback<T> {

    private HttpProgress mProgress;

    public ProgressDataCallback(HttpProgress progress){
        mProgress = progress;
    }

    @Override
    public void onStart() {
        if(mProgress!=null){
            mProgress.show();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, T response) {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String msg, Exception e) {
        if(mProgress!=null){
            mProgress.dismiss();
        }
    }

    @Override
    public void onFinish() {
        if(mProgress!=null){
            mProgress.dismiss();
        }
    }
}

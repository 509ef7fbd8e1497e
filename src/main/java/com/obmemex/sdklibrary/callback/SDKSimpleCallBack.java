/*
 * Two-outcome callback: a typed value on success, a message string on failure.
 */
package com.obmemex.sdklibrary.callback;

public interface SDKSimpleCallBack<T> {
    void onSuccess(T t);

    void onFailed(String errorMsg);
}

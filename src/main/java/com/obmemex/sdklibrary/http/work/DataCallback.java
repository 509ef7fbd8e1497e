/*
 * Request lifecycle callback: HttpClient calls onStart, then onSuccess or onFailure, then
 * onFinish, all on the main thread, with headers passed as null.
 */
package com.obmemex.sdklibrary.http.work;

import org.apache.http.Header;

public interface DataCallback<T> {
    void onStart();

    void onSuccess(int statusCode, Header[] headers, T response);

    void onFailure(int statusCode, Header[] headers, String msg, Exception e);

    void onFinish();
}

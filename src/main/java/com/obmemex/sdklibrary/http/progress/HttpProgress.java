/*
 * Show and dismiss pair for a progress indicator.
 */
package com.obmemex.sdklibrary.http.progress;

public interface HttpProgress {
    void show();

    void dismiss();
}

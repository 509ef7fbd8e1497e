/*
 * Callback interface whose single method is invoked when a blur finishes.
 */
package com.obmemex.sdklibrary.view.base;

/**
 * 模糊完成监听
 */

public interface OnBlurCompleteListener {
    void onBlurComplete();
}

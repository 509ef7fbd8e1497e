/*
 * One-method receiver handed SDKEvent objects through distribute.
 */
package com.obmemex.sdklibrary.callback;

import com.obmemex.sdklibrary.event.SDKEvent;

public interface SDKEventCallBack {
    void distribute(SDKEvent event);
}

/*
 * Immutable event pairing a type string with a payload of type T; SDKEventCallBack.distribute
 * receives it.
 */
package com.obmemex.sdklibrary.event;

public class SDKEvent<T> {
    private String mEventType;
    private T mEventData;

    public SDKEvent(String type, T data) {
        this.mEventType = type;
        this.mEventData = data;
    }

    public String getmEventType() {
        return mEventType;
    }

    public T getmEventData() {
        return mEventData;
    }
}

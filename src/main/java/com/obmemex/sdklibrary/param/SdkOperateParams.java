/*
 * Wraps a HashMap of string keys to arbitrary values as a chainable parameter bag, and
 * OPERATE_TYPE lists the operation name strings such as init, login and pay. Serialization
 * succeeds only if every stored value is itself Serializable.
 */
package com.obmemex.sdklibrary.param;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SdkOperateParams implements Serializable {

    private Map<String, Object> mData = new HashMap<>();

    public SdkOperateParams() {
    }

    /**
     * Copies entries shallowly, so values are shared with the source; a null or empty source
     * leaves this object empty.
     */
    public SdkOperateParams(SdkOperateParams params) {
        if (params != null && !params.isEmpty()) {
            mData.putAll(params.mData);
        }
    }

    public SdkOperateParams(String key, Object value) {
        mData.put(key, value);
    }

    public boolean isEmpty() {
        return mData.isEmpty();
    }

    public boolean contains(String key) {
        return mData.containsKey(key);
    }

    /**
     * Returns this so calls chain, for example new SdkOperateParams().put("a", 1).put("b", 2).
     */
    public SdkOperateParams put(String key, Object value) {
        mData.put(key, value);
        return this;
    }

    public SdkOperateParams putAll(Map<String, Object> map) {
        mData.putAll(map);
        return this;
    }

    public Iterator<Map.Entry<String, Object>> iterator() {
        return mData != null ? mData.entrySet().iterator() : null;
    }

    /**
     * Returns defaultValue when the key is missing or mapped to null. The cast is unchecked, so a
     * value of the wrong type fails with ClassCastException where the caller uses it, not here.
     */
    public <T> T get(String key, T defaultValue) {
        Object value = mData.get(key);
        if (value == null) {
            return defaultValue;
        }
        return (T) value;
    }

    @Override
    public String toString() {
        return mData.toString();
    }

    /**
     * Null-safe form of get that returns defaultValue when params is null.
     */
    public static <T> T get(SdkOperateParams params, String key, T defaultValue) {
        if (params != null) {
            return params.get(key, defaultValue);
        }
        return defaultValue;
    }

    public void remove(String key) {
        mData.remove(key);
    }

    public interface OPERATE_TYPE {
        String INIT = "operate_init";
        String LOGIN = "operate_login";
        String REGISTER = "operate_register";
        String SUBMIT = "operate_submit";
        String PAY = "operate_pay";
        String LOGOUT = "operate_logout";
        String FLOAT = "operate_float";
        String SWITCH = "operate_switch";
        String SELECT_SERVER = "operate_select_server";

        String COMBINE_LOGIN = "operate_combine_login";
        String COMBINE_PAY = "operate_combine_pay";
        String COMBINE_LOGOUT = "operate_combine_logout";
    }
}

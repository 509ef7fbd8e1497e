/*
 * Shared reply fields state and msg, both strings; the response classes here extend it, so each
 * reply carries them.
 */
package com.obmemex.sdklibrary.http.response;

public class BaseResponse {
    private String state;
    private String msg;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

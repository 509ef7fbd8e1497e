/*
 * Failure report with an ERROR_TYPE and a message, on top of the inherited state and msg. The enum
 * names the failed stage (init, login, pay, register, logout or context) and is the type
 * SDKCallback.onFailed takes.
 */
package com.obmemex.sdklibrary.entity;

import com.obmemex.sdklibrary.http.response.BaseResponse;

public class ErrorEntity extends BaseResponse {
    public enum ERROR_TYPE {
        ERROR_INIT, ERROR_LOGIN, ERROR_PAY, ERROR_REGISTER, ERROR_LOGOUT, ERROR_CONTEXT
    }

    private ERROR_TYPE errorType;
    private String errorMsg;

    public ERROR_TYPE getErrorType() {
        return errorType;
    }

    public void setErrorType(ERROR_TYPE errorType) {
        this.errorType = errorType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}

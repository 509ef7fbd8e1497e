/*
 * Game-facing results of init, pay, login and logout, each with a success flag, plus onFailed with
 * an ERROR_TYPE and a message.
 */
package com.obmemex.sdklibrary.callback;

import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;

public interface SDKCallback {
    void onInit(boolean success, InitInfo initInfo);

    void onPay(boolean success);

    void onLogin(boolean success, String verifyUrl, String code, String sign);

    void onLogout(boolean success);

    void onFailed(ErrorEntity.ERROR_TYPE errorType, String msg);
}

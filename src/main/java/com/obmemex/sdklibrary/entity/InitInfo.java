/*
 * Init result wrapping the same InitResponse.DataBean, with inherited state and msg; its type is
 * what SDKCallback.onInit receives.
 */
package com.obmemex.sdklibrary.entity;

import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.InitResponse;

public class InitInfo extends BaseResponse {
    private InitResponse.DataBean data;

    public InitResponse.DataBean getData() {
        return data;
    }

    public void setData(InitResponse.DataBean data) {
        this.data = data;
    }
}

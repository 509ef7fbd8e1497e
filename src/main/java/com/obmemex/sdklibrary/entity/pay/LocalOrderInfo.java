/*
 * Serializable record of one order, with id, uid, status, update time, ext, data and total_fee all
 * held as strings. Being Serializable lets it travel in an Intent extra or a Java serialization
 * stream. Bean mappers take keys from getter names, so getOrder_id maps to order_id, and renaming
 * a getter changes the key.
 */
package com.obmemex.sdklibrary.entity.pay;

import java.io.Serializable;

public class LocalOrderInfo implements Serializable {
    private String order_id;
    private String uid;
    private String status;
    private String updateTime;
    private String ext;
    private String data;
    /**
     * Kept as a string, so an amount keeps the exact text it was given.
     */
    private String total_fee;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }
}

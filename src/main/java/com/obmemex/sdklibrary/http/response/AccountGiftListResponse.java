/*
 * Gift-list reply whose data is a list of GiftData, each with an int id, a name, a description and
 * an int received marker.
 */
package com.obmemex.sdklibrary.http.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AccountGiftListResponse extends BaseResponse {
    private List<GiftData> data;

    public List<GiftData> getData() {
        return data;
    }

    public void setData(List<GiftData> data) {
        this.data = data;
    }

    public static class GiftData {
        private int giftId;
        private String giftName;
        private String description;
        /**
         * An int, not a boolean; this class gives no meaning to specific values.
         */
        private int isReceived;

        public int getGiftId() {
            return giftId;
        }

        public void setGiftId(int giftId) {
            this.giftId = giftId;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Pins the JSON key to isReceived for this getter, whose is prefix and int return differ
         * from the usual getX pattern; setIsReceived is the matching setter.
         */
        @JSONField(name = "isReceived")
        public int isReceived() {
            return isReceived;
        }

        public void setIsReceived(int isReceived) {
            this.isReceived = isReceived;
        }
    }
}

/*
 * Notice-list reply nested two levels deep: the outer data is a DataBeanX whose own data is the
 * list of DataBean notices, so JSON shaped {"data":{"data":[{...}]}} fills it. Reading the first
 * notice title means getData().getData().get(0).getTitle(), after null checks on both levels.
 */
package com.obmemex.sdklibrary.http.response;

import java.util.List;

public class AccountNotifyListResponse extends BaseResponse {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * Wrapper whose sole field is the list; DataBean is declared inside it.
     */
    public static class DataBeanX {
        /**
         * Every notice field is a string, including addtime, isstrong and color, so times, flags
         * and colors are not parsed here.
         */
        public static class DataBean {
            private String id;
            private String addtime;
            private String isstrong;
            private String title;
            private String color;
            private String shorttitle;
            private String url;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getAddtime() {
                return addtime;
            }

            public void setAddtime(String addtime) {
                this.addtime = addtime;
            }

            public String getIsstrong() {
                return isstrong;
            }

            public void setIsstrong(String isstrong) {
                this.isstrong = isstrong;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public String getShorttitle() {
                return shorttitle;
            }

            public void setShorttitle(String shorttitle) {
                this.shorttitle = shorttitle;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * Null if the inner data key is missing; an empty JSON array gives an empty list.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }
    }
}

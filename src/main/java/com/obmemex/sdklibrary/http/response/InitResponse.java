package com.obmemex.sdklibrary.http.response;

/**
 * Init reply whose data holds update info two levels down: data.update.full describes a full
 * package and data.update.hot a hot update, each with an sdk_version and a download string. All
 * nested classes are static, so a bean mapper can create them without an outer instance. Reading
 * the full package link means getData().getUpdate().getFull().getDownload(), and any level is null
 * when its key is absent.
 */
public class InitResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Holds only update.
     */
    public static class DataBean {
        /**
         * Full, hot, both or neither may be set; this class does not choose between them.
         */
        public static class UpdateBean {
            public static class FullBean {
                private String sdk_version;
                /**
                 * The only numeric field here; its values carry no meaning inside this class.
                 */
                private int type;
                private String description;
                /**
                 * Kept as a string; nothing in this class checks a package against it.
                 */
                private String package_md5;
                /**
                 * A string, so it must be parsed before any arithmetic; "" or null would make
                 * Long.parseLong throw.
                 */
                private String package_size;
                private String package_version;
                private String download;

                public String getSdk_version() {
                    return sdk_version;
                }

                public void setSdk_version(String sdk_version) {
                    this.sdk_version = sdk_version;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public String getPackage_md5() {
                    return package_md5;
                }

                public void setPackage_md5(String package_md5) {
                    this.package_md5 = package_md5;
                }

                public String getPackage_size() {
                    return package_size;
                }

                public void setPackage_size(String package_size) {
                    this.package_size = package_size;
                }

                public String getPackage_version() {
                    return package_version;
                }

                public void setPackage_version(String package_version) {
                    this.package_version = package_version;
                }

                public String getDownload() {
                    return download;
                }

                public void setDownload(String download) {
                    this.download = download;
                }
            }

            /**
             * Lighter branch with just an sdk_version and a download string.
             */
            public static class HotBean {
                private String sdk_version;
                private String download;

                public String getSdk_version() {
                    return sdk_version;
                }

                public void setSdk_version(String sdk_version) {
                    this.sdk_version = sdk_version;
                }

                public String getDownload() {
                    return download;
                }

                public void setDownload(String download) {
                    this.download = download;
                }
            }

            /**
             * Null when the reply has no full or hot key.
             */
            private FullBean full;
            private HotBean hot;

            public FullBean getFull() {
                return full;
            }

            public void setFull(FullBean full) {
                this.full = full;
            }

            public HotBean getHot() {
                return hot;
            }

            public void setHot(HotBean hot) {
                this.hot = hot;
            }
        }

        private UpdateBean update;

        public UpdateBean getUpdate() {
            return update;
        }

        public void setUpdate(UpdateBean update) {
            this.update = update;
        }
    }
}

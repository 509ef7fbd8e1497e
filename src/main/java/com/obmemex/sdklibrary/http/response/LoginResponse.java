/*
 * Login reply whose data carries the account fields uid, username and token; the code, sign and
 * verify_url strings; a socket_ip string; and the auth and phone flags. uid, token, auth and phone
 * share names with UserData fields, and username corresponds to its userName.
 */
package com.obmemex.sdklibrary.http.response;

public class LoginResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so a bean mapper can build it without an outer LoginResponse.
     */
    public static class DataBean {
        private String uid;
        private String username;
        private String token;
        /**
         * code, sign and verify_url match the code, sign and verifyUrl parameters of
         * SDKCallback.onLogin by name.
         */
        private String code;
        private String sign;
        private String verify_url;
        /**
         * Kept as text; no host or port parsing happens here.
         */
        private String socket_ip;
        /**
         * Primitive booleans, so a missing key leaves false rather than null.
         */
        private boolean auth;
        private boolean phone;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getVerify_url() {
            return verify_url;
        }

        public void setVerify_url(String verify_url) {
            this.verify_url = verify_url;
        }

        public String getSocket_ip() {
            return socket_ip;
        }

        public void setSocket_ip(String socket_ip) {
            this.socket_ip = socket_ip;
        }

        public boolean isAuth() {
            return auth;
        }

        public void setAuth(boolean auth) {
            this.auth = auth;
        }

        public boolean isPhone() {
            return phone;
        }

        public void setPhone(boolean phone) {
            this.phone = phone;
        }
    }
}

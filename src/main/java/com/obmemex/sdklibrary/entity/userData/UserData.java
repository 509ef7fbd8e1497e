/*
 * Local account record holding uid, user name, password and token, plus the auth and phone flags,
 * which default to false. HttpClient.post reads the current UserData from UserDataManager and,
 * when one exists, sends its uid and token with the request. LoginResponse.DataBean carries the
 * same uid, token, auth and phone fields.
 */
package com.obmemex.sdklibrary.entity.userData;

public class UserData {
    private String uid;
    private String userName;
    private String pwd;
    private String token;
    private boolean auth;
    private boolean phone;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

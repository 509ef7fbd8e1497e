/*
 * Shows a short welcome toast for the user that UserDataManager reports as current.
 */
package com.obmemex.sdklibrary.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;

/**
 * 登录成功后的欢迎提示
 */
public class LoginResultToast {

    private Activity mActivity;

    public LoginResultToast(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        UserData user = UserDataManager.instance(mActivity).getCurrentUser();
        // A null or empty user name falls back to the uid, so an account without a name is still
        // greeted by its id.
        String name = TextUtils.isEmpty(user.getUserName()) ? user.getUid() : user.getUserName();
        Toast.makeText(mActivity, "欢迎回来，" + name, Toast.LENGTH_SHORT).show();
    }
}

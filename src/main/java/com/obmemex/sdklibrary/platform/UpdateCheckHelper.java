/*
 * Decides whether a full app update should be offered by comparing the local "sdk_version" in
 * readInfo with the server's full-update version, and reports the result through
 * CheckUpdateCallback. checkUpdate sends the full entry to checkApkUpdate, and the hot entry to
 * checkHotUpdate on its own. When the versions differ, checkUpdateDialogEnable gates the prompt
 * with a per-version cancel count read from shared preferences.
 */
package com.obmemex.sdklibrary.platform;

import android.content.Context;

import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckHelper {
    private Context mContext;
    private CheckUpdateCallback mCallback;
    /**
     * Download directory under the device file path, ending in "/", so file names can be appended
     * directly as in resetConfig.
     */
    private String updateFilePath;

    public interface CheckUpdateCallback {
        void onNeedUpdate(InitResponse.DataBean.UpdateBean.FullBean fullBean);
        void onNoNeedUpdate();
    }

    public UpdateCheckHelper(Context context,CheckUpdateCallback callback) {
        mCallback = callback;
        mContext = context;
        updateFilePath = DevicesUtil.getFilePath(mContext, "/QLGAME/downloads/") + "/";
    }

    /**
     * The full and hot entries are handled independently: a null full entry reports "no update"
     * even when a hot entry is present.
     */
    public void checkUpdate(InitResponse.DataBean.UpdateBean updateBean,JSONObject readInfo){
        InitResponse.DataBean.UpdateBean.FullBean fullBean = updateBean.getFull();
        InitResponse.DataBean.UpdateBean.HotBean hotBean = updateBean.getHot();
        if (fullBean != null){
            checkApkUpdate(mContext,fullBean,readInfo);
        }else {
            if (mCallback != null) mCallback.onNoNeedUpdate();
        }
        if (hotBean != null){
            checkHotUpdate(mContext,hotBean,readInfo);
        }
    }

    private void checkHotUpdate(Context context,InitResponse.DataBean.UpdateBean.HotBean hotBean,JSONObject readInfo){
    }

    private void checkApkUpdate(Context context,InitResponse.DataBean.UpdateBean.FullBean fullBean,JSONObject readInfo){
        try {
            // get throws JSONException when the key is missing, which the catch turns into "no
            // update". Object.equals is used, so a value stored as a number such as 5 does not
            // equal the server string "5" and counts as a different version.
            Object localCode = readInfo.get("sdk_version");
            String serviceCode = fullBean.getSdk_version();
            if (!localCode.equals(serviceCode)){//检查更新
                if (checkUpdateDialogEnable(fullBean)){
                    if (mCallback != null) mCallback.onNeedUpdate(fullBean);
                }else{
                    if (mCallback != null) mCallback.onNoNeedUpdate();
                }
            }else{//版本号一致，无需更新
                if (mCallback != null) mCallback.onNoNeedUpdate();
            }
        } catch (JSONException e) {
            if (mCallback != null) mCallback.onNoNeedUpdate();
        }
    }

    /**
     * 检查是否弹出更新弹窗
     * @return false:取消次数已达三次且 type 不为 2，不再弹出
     */
    private boolean checkUpdateDialogEnable(InitResponse.DataBean.UpdateBean.FullBean fullBean){
        // The key is per server version, e.g. "cancelTimes" + "1.2.0", so a new version starts
        // again from the default of 0.
        int cancelTimes = (int) SharedPreferenceUtil.getPreference(mContext,"cancelTimes"+fullBean.getSdk_version(),0);
        // Example: 3 cancels with type 1 gives false and no prompt; with type 2 the prompt is
        // allowed whatever the count.
        return fullBean.getType() == 2 || cancelTimes < 3;
    }

    private void resetConfig(){
        File file = new File(updateFilePath+"QLGAMEUpdateInfo");
        if (file.exists()){
            file.delete();
        }
    }
}

/*
 * Sends a one-time activation report with package and device details to sdk/active. The
 * first_install preference, mirrored into SDKParams.FIRST_INSTALL_FLAG, gates the request and is
 * cleared only after a reply with state "1", so until then every call to checkActive sends the
 * report again.
 */
package com.obmemex.sdklibrary.platform;

import android.content.Context;
import android.os.Build;

import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.work.HttpClient;
import com.obmemex.sdklibrary.http.work.ProgressDataCallback;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.ROMUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

public class QLGamePlatformHelper {

    private static volatile QLGamePlatformHelper mHelper;

    /**
     * The context argument is unused; all callers share one lazily created instance.
     */
    public static QLGamePlatformHelper instance(Context context) {
        if (mHelper == null) {
            synchronized (QLGamePlatformHelper.class) {
                if (mHelper == null) {
                    mHelper = new QLGamePlatformHelper();
                }
            }
        }
        return mHelper;
    }

    /**
     * 首次安装激活上报，成功后不再上报
     */
    public void checkActive(final Context context) {
        // Read fresh on each call, defaulting to true when the preference was never saved, and
        // copied into the shared flag so other code sees the same value.
        SDKParams.FIRST_INSTALL_FLAG = (Boolean) SharedPreferenceUtil.getPreference(context, "first_install", true);
        if (!SDKParams.FIRST_INSTALL_FLAG) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("package_name", GameParams.GAME_PACKAGE_NAME);
        params.put("package_version", GameParams.GAME_PACKAGE_VERSION);
        params.put("sdk_version", GameParams.GAME_SDK_VERSION);
        params.put("uuid", DevicesUtil.getFinalUUID(context));
        params.put("oaid", SDKParams.SDK_OAID);
        params.put("device_id", DevicesUtil.getIMEI(context));
        params.put("device_type", DevicesUtil.getPhoneModel());
        params.put("device_version", DevicesUtil.getSysVersion());
        params.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        params.put("resolution", DevicesUtil.getDisplay(context));
        params.put("producer", Build.MANUFACTURER);
        params.put("isp", DevicesUtil.phoneCarrierName(context));
        params.put("network_type", DevicesUtil.getNetworkType(context));
        // Passing null gives the callback no progress UI; onFailure is not overridden here, so a
        // network failure changes nothing and the report is retried on the next call.
        HttpClient.post(context, "sdk/active", params, BaseResponse.class, new ProgressDataCallback<BaseResponse>(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseResponse response) {
                if (response != null && "1".equals(response.getState())) {
                    // Clearing both the in-memory flag and the stored preference makes this and
                    // later sessions skip the report.
                    SDKParams.FIRST_INSTALL_FLAG = false;
                    SharedPreferenceUtil.savePreference(context, "first_install", false);
                } else {
                    SelfLog.e("激活上报失败");
                }
            }
        });
    }
}

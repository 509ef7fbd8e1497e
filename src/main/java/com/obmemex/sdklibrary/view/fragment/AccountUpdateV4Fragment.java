/*
 * Shows the locally stored SDK version and lets the user start an update. initData reads the
 * "sdk_version" preference and the platform singleton; initView then shows that text and asks the
 * platform for update data. The asynchronous success callback stores the update bean. If the
 * server version is non-empty and differs from the stored one, it also sets isNeedUpdate and
 * replaces the message. A later button tap either opens the download dialog or, when data arrived
 * but no update is needed, shows the full package description.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.dialog.UpdateDialog;

public class AccountUpdateV4Fragment extends BaseV4Fragment implements View.OnClickListener {
    private Button mUpdateButton;
    private TextView mVersionText;
    /**
     * Set only in the update success callback; stays false if the request fails.
     */
    private boolean isNeedUpdate = false;
    private String sdk_version = "";
    private String msgText = "";
    /**
     * Null until getUpdateData succeeds, so taps made before the callback arrives change nothing.
     */
    private InitResponse.DataBean.UpdateBean updateBean = null;
    protected QLGamePlatform mPlatform;
    private String updateFilePath;


    @Override
    protected void initData() {
        mPlatform = QLGamePlatform.instance(getContext());
        // Falls back to an empty string, so with no stored version any non-empty server version
        // counts as new.
        sdk_version = (String) SharedPreferenceUtil.getPreference(getContext(), "sdk_version", "");
        msgText = sdk_version;
    }

    @Override
    protected void initView(View view) {
        mVersionText = findView("tvw_now_version");
        mUpdateButton = findView("bt_update");

        setView();
        updateView();
    }

    @Override
    protected void initListener() {
        mUpdateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isNeedUpdate && updateBean != null) {
                    showUpdateDialog(getContext(), updateBean);
                } else {
                    if (updateBean != null) {
                        msgText = updateBean.getFull().getDescription();
                        setView();
                    }
                }
            }

        });

    }

    @Override
    public void onClick(View v) {
        if (isNeedUpdate && updateBean != null) {
            showUpdateDialog(getContext(), updateBean);
        } else {
            if (updateBean != null) {
                msgText = updateBean.getFull().getDescription();
                setView();
            }
        }
    }

    private void setView() {
        mVersionText.setText(msgText);
    }

    /**
     * 是否需要更新
     */
    private void updateView() {
        // Fetches the singleton again if the field is still null.
        if (mPlatform == null) {
            mPlatform = QLGamePlatform.instance(getContext());
        }
        mPlatform.getUpdateData(getContext(), new SDKSimpleCallBack<InitResponse.DataBean.UpdateBean>() {
            @Override
            public void onSuccess(InitResponse.DataBean.UpdateBean data) {
                updateBean = data;

                InitResponse.DataBean.UpdateBean.FullBean full = updateBean.getFull();
                // Any difference counts, not only a higher number: stored "1.2" against server
                // "1.1" still sets the update flag.
                if (full.getSdk_version() != null) {
                    //服务端最新版本号
                    String sdkVersion = full.getSdk_version();
                    if (!sdk_version.equals(sdkVersion) && !sdkVersion.equals("")) {
                        isNeedUpdate = true;
                        msgText = "检测到新版本，请点击更新";
                        setView();
                    }
                }
            }

            @Override
            public void onFailed(String ret) {
            }
        });
    }


    private void showUpdateDialog(Context context, InitResponse.DataBean.UpdateBean update) {
        // For example, server version "2.0" gives "QLGAME2.0.apk"; the directory path gets a
        // trailing slash so the file name can follow it directly.
        String fileName = "QLGAME" + update.getFull().getSdk_version() + ".apk";
        updateFilePath = DevicesUtil.getFilePath(context, "/QLGAME/downloads/") + "/";
        // Both cancel callbacks are empty, so the fragment takes no action whichever state the
        // dialog reports.
        UpdateDialog dialog = new UpdateDialog(context, update.getFull(), updateFilePath, fileName, new UpdateDialog.OnForceStateCancelListener() {
            @Override
            public void onForce() {

            }

            @Override
            public void onNormal() {
            }
        });
        dialog.show();
    }

    @Override
    protected String setLayoutName() {
        return "fragment_account_update";
    }
}

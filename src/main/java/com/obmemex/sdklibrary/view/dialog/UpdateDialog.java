/*
 * Shows an update prompt for a new package and handles downloading, verifying and installing it.
 * The confirm button starts or pauses DownloadService; the service's ACTION_UPDATE broadcasts
 * drive the progress bar, and at 100% the file's MD5 is checked on a worker thread. The result
 * goes back through a main-thread Handler, which either deletes the file or starts the install,
 * with a storage-permission check first. isAlive is set in onCreate and cleared in onStop, and it
 * stops late results from touching the views; the receiver is registered in initData and
 * unregistered in onStop.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmemex.sdklibrary.download.bean.FileInfo;
import com.obmemex.sdklibrary.download.service.DownloadService;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.Md5Util;
import com.obmemex.sdklibrary.util.SelfLog;

import java.io.File;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private View rootView;
    private InitResponse.DataBean.UpdateBean.FullBean mFullData;
    private TextView mBtnCancel;
    private TextView mBtnConfirm;
    private OnForceStateCancelListener mListener;
    private Context mContext;
    private TextView mUpdateState;
    private TextView mUpdateVersion;
    private TextView mUpdateSize;
    private TextView mUpdateContent;
    private ProgressBar mProgressBar;
    private TextView mTvwDownloadProgress;
    private String mFilePath;
    private String mDirPath;
    private String mFileName;
    private String updateFilePath;

    public UpdateDialog(Context context, InitResponse.DataBean.UpdateBean.FullBean fullBean,
                        String dirPath, String fileName, OnForceStateCancelListener listener) {
        super(context, GetResIdUtil.getId(context, "style", "MyDialogStyle"));
        mContext = context;
        mFullData = fullBean;
        mDirPath = dirPath;
        mFileName = fileName;
        // Plain concatenation, so dirPath must already end with a separator; the completed
        // download is looked up separately under updateFilePath.
        mFilePath = mDirPath + mFileName;
        mListener = listener;
        updateFilePath = DevicesUtil.getFilePath(context,"/QLGAME/downloads/")+"/";
        SelfLog.e("updateFilePath = "+updateFilePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the Handler and the worker thread exist, so checks made before onStop see
        // true.
        isAlive = true;
        rootView = LayoutInflater.from(mContext).inflate(GetResIdUtil.getId(mContext, "layout", setLayoutName()), null, false);
        initData();
        initView();
        initListener();
        setContentView(rootView);


    }

    /**
     * Subclasses can swap the layout here, but it must still contain every id that initView looks
     * up by name.
     */
    protected String setLayoutName() {
        return "dialog_update";
    }

    private FileInfo fileInfo;

    private Handler mHandler;

    private boolean isFileDownload = false;
    private boolean isFileDownloading = false;

    protected void initData() {
        setCanceledOnTouchOutside(false);
        isFileDownload = checkUpdateFileEnable();
        // The Handler has no explicit Looper, so it binds to the thread running onCreate. Its
        // handleMessage therefore runs on the UI thread and may touch views posted from checkMD5's
        // worker.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: //文件md5验证失败
                        if (isAlive) {
                            mTvwDownloadProgress.setText("文件出错，请重新下载");
                            // A failed check removes the file at mFilePath and clears
                            // isFileDownload, so the next confirm click downloads again instead of
                            // re-verifying.
                            new File(mFilePath).delete();
                            isFileDownload = false;
                        }
                        break;
                    case 1: //文件MD5验证成功
                        if (isAlive) {
                            mTvwDownloadProgress.setText("文件校验成功");
                            installApk(mContext, mFilePath);
                        }
                        break;
                }
                // Runs for either result, undoing the disable done in checkMD5; if the dialog
                // stopped first, no message is sent and the buttons stay disabled.
                mBtnCancel.setEnabled(true);
                mBtnConfirm.setEnabled(true);
                super.handleMessage(msg);
            }
        };
        //注册服务发送的广播信息
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        // From API 33, a receiver registered at runtime must declare whether it is exported;
        // NOT_EXPORTED limits it to broadcasts from this app, such as the download service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }

    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("ACTION_UPDATE".equals(intent.getAction())) {
                int finished = intent.getIntExtra("finished", 0);
                // finished is a percentage from the service, defaulting to 0 when the extra is
                // missing.
                mProgressBar.setProgress(finished);
                mTvwDownloadProgress.setText("正在升级（" + finished + "%）");
                // Verification starts only once the service reports 100 and the target apk already
                // exists on disk.
                if (finished == 100 && checkUpdateFileEnable()) {
                    checkMD5(mContext, mFilePath);
                }
            }

        }
    };

    /**
     * Static, so once the permission is seen as granted it stays true for every later dialog in
     * the process.
     */
    private static boolean installCheck = false;

    /**
     * 安装下载好的文件
     */
    private void installApk(Context context, String filePath) {
        // Until the permission is confirmed, control goes through checkPermission, which calls
        // back here after a grant.
        if (!installCheck) {
            checkPermission(context, filePath);
            return;
        }
        File apkfile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = QLFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkfile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    private boolean isAlive = false;

    /**
     * 检查MD5
     *
     * @param context
     * @param filePath
     */
    private void checkMD5(final Context context, final String filePath) {
        // The name is the fixed prefix plus the sdk version plus .apk, matching what
        // checkUpdateFileEnable probes; for version 1.2 the prefix is followed by 1.2.apk.
        final String updateApkName = "QLGAME" + mFullData.getSdk_version() + ".apk";
        SelfLog.e("mFullData = " + mFullData.toString());
        mTvwDownloadProgress.setText("正在检测文件完整性");
        // Buttons are disabled while hashing runs, so clicks cannot start a second check or a
        // download; the Handler enables them again.
        mBtnCancel.setEnabled(false);
        mBtnConfirm.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SelfLog.e("isAlive = " + isAlive);
                if (mFullData != null) {
                    if (!TextUtils.isEmpty(mFullData.getPackage_md5())) {
                        // Success needs a non-empty expected MD5 that matches the file under
                        // updateFilePath; a null bean, empty expected hash or mismatch all fall
                        // through to message 0.
                        if (TextUtils.equals(Md5Util.getFileMD5(new File(updateFilePath + updateApkName)), mFullData.getPackage_md5())) {
                            SelfLog.e("isAlive 2 = " + isAlive);
                            if (isAlive) {
                                mHandler.sendEmptyMessage(1);
                            }
                            return;
                        }
                    }
                }
                if (isAlive) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    protected void initView() {
        mProgressBar = findView("progressBar");
        mTvwDownloadProgress = findView("tvw_download_progress");

        mUpdateVersion = findView("tvw_update_version");
        mUpdateSize = findView("tvw_update_size");
        mUpdateState = findView("tvw_update_state");
        mUpdateContent = findView("tvw_content");
        mBtnCancel = findView("tvw_cancel");
        mBtnConfirm = findView("tvw_confirm");
        // When the type is 2, cancel exits the process instead of just closing, so its label
        // changes with it.
        mBtnCancel.setText(mFullData.getType() == 2 ? "退出" : "暂不更新");

        mUpdateContent.setText(mFullData.getDescription());
        // isFileDownload was computed in initData, which runs before initView.
        mUpdateState.setText((isFileDownload ? "已下载" : "未下载"));
        mUpdateVersion.setText("版本:" + mFullData.getSdk_version());
        mUpdateSize.setText("大小:" + mFullData.getPackage_size());
        mProgressBar.setProgress(isFileDownload ? 100 : 0);
    }

    protected void initListener() {
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_cancel")) {
            // Type 2 leaves no way to continue without updating: cancel ends the process.
            if (mFullData.getType() == 2) {
                System.exit(0);
            } else {
                dismiss();
                if (mListener != null) {
                    mListener.onNormal();
                }

            }
        } else if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_confirm")) {
            // If no file is on disk, a Wi-Fi connection starts the download directly, and any
            // other network first asks for confirmation. An existing file goes straight to
            // verification.
            if (!isFileDownload) {
                if (DevicesUtil.isWifi(mContext)) {
                    // Expects the package version to be a decimal integer string.
                    toggleDownLoadService(mContext, Integer.parseInt(mFullData.getPackage_version()), mFullData.getDownload(), mFullData.getSdk_version());
                } else {
                    new AlertDialog.Builder(mContext).setTitle("下载提示").setMessage("您当前网络环境并不是WiFi环境，下载会产生流量费用，确认下载么？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toggleDownLoadService(mContext, Integer.parseInt(mFullData.getPackage_version()), mFullData.getDownload(), mFullData.getSdk_version());
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            } else {
                checkMD5(mContext, mFilePath);
            }

        }

    }

    private static final int REQ_PERMISSION_CODE_SDCARD = 0x111;

    /**
     * True only if the apk named from the sdk version exists in updateFilePath; the name is not
     * checked against its contents.
     */
    private boolean checkUpdateFileEnable() {
        String updateApkName = "QLGAME" + mFullData.getSdk_version() + ".apk";
        if (!TextUtils.isEmpty(updateApkName)) {
            File file = new File(updateFilePath + updateApkName);
            if (file.exists() && !TextUtils.isEmpty(updateApkName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查存储写入权限，已授权则安装
     */
    private void checkPermission(Context context, String filePath) {
        // Queries the system only while the static flag is still false.
        if (!installCheck) {
            installCheck = (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
        if (!installCheck) {
            SelfLog.e("安装权限检查 = " + installCheck);
            // Requires context to be an Activity. The grant result arrives in that Activity's
            // onRequestPermissionsResult and is not handled here, so installing needs another
            // attempt after the user answers.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQ_PERMISSION_CODE_SDCARD);
        } else {
            installApk(context, filePath);
        }

    }

    public interface OnForceStateCancelListener {
        void onForce();

        void onNormal();
    }

    protected <T extends View> T findView(String idName) {
        // The id is resolved by name at run time and looked up inside rootView; the cast to T is
        // unchecked.
        return rootView.findViewById(GetResIdUtil.getId(getContext(), "id", idName));
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel: it closes normally, or exits the process when the type is 2.
        if (this.mFullData.getType() != 2) {
            super.onBackPressed();
        } else {
            System.exit(0);
        }

    }

    /**
     * 启动或暂停下载服务
     *
     * @param packageVersion
     * @param downloadUrl
     * @param sdkVersion
     */
    private void toggleDownLoadService(Context context, int packageVersion, String downloadUrl, String sdkVersion) {
        // A new FileInfo is built on every click with the same values, so pause and start refer to
        // the same download.
        fileInfo = new FileInfo(packageVersion, sdkVersion, downloadUrl, "QLGAME" + sdkVersion, 0L, 0L);
        Intent intent = new Intent(context, DownloadService.class);
        // Alternates actions: the first click sends ACTION_START, the second ACTION_PAUSE, the
        // third ACTION_START again, and so on.
        intent.setAction(isFileDownloading ? "ACTION_PAUSE" : "ACTION_START");
        intent.putExtra("fileinfo", fileInfo);
        context.startService(intent);
        isFileDownloading = !isFileDownloading;
        mBtnConfirm.setText(isFileDownloading ? "暂停下载" : "继续下载");
    }

    @Override
    protected void onStop() {
        isAlive = false;
        super.onStop();
        if (mReceiver != null) {
            // Matches the registration in initData; the receiver field is never cleared, so the
            // null check always passes.
            mContext.unregisterReceiver(mReceiver);
        }
    }
}

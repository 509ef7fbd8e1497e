/*
 * Runs as the launch activity that gets the SDK's permissions before anything else starts.
 * onCreate goes straight to the permission check; once PermissionUtil reports all granted, it sets
 * SDKParams.PERMISSION_FLAG, which QLGameSDK.init requires, and shows an optional splash image for
 * 1.5 seconds before onSplashStop. A plain denial asks again, and a denial needing a rationale
 * shows a dialog that either opens the app's settings page or exits the process. Permission
 * results from the system are forwarded to PermissionUtil and, when enabled, to BaiduAction.
 */
package com.obmemex.sdklibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobads.action.BaiduAction;
import com.obmemex.sdklibrary.adapter.listener.PermissionListener;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.PermissionUtil;
import com.obmemex.sdklibrary.util.SYSDiaLogUtils;

import java.util.List;

public class QLSplashActivity extends Activity {

    private static Activity mActivity;
    /**
     * Created on the main thread and used to delay onSplashStop.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any setContentView, which splashStart calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        startPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void splashStart() {
        //设置启动闪屏
        if (GameParams.SDK_SPLASH.equals("landscape") || GameParams.SDK_SPLASH.equals("portrait")) {
            // Reached only when SDK_SPLASH is landscape or portrait; the image is stretched with
            // FIT_XY to fill a white full-screen layout.
            linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setBackgroundColor(Color.WHITE);
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.FILL;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(getSplashLayoutId());
            linearLayout.addView(imageView);
            setContentView(linearLayout);

            // After 1500 ms the splash ends; in the else branch, any other SDK_SPLASH value ends
            // it at once with no image.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSplashStop();
                }
            }, 1500);
        } else {
            onSplashStop();
        }
    }

    private int getSplashLayoutId() {
        // Looks the drawable up by name: landscape picks ht_splash_landscape and any other value
        // picks ht_splash_portrait; getIdentifier returns 0 if that drawable is absent.
        return getResources().getIdentifier(GameParams.SDK_SPLASH.equals("landscape") ? "ht_splash_landscape" : "ht_splash_portrait", "drawable", getPackageName());
    }

    private void startPermission() {
        checkPermission();
    }

    public void checkPermission() {
        PermissionUtil permission = PermissionUtil.instance(this);
        // When SHOW_FLOAT_FLAG is set, the float-window request is made before the runtime
        // permissions.
        if (SDKParams.SHOW_FLOAT_FLAG) {
            permission.applyOrShowFloatWindow();
        }
        List<String> list = permission.getNeedPermissions();
        // Only the permissions that are still not granted are requested.
        list = permission.getNotGrantPermissions(list);
        permission.requestPermissions(list, new PermissionListener() {
            @Override
            public void onGranted() {
                HTLog.i("权限已授权,初始化");
                // This flag is what lets QLGameSDK.init proceed.
                SDKParams.PERMISSION_FLAG = true;
                splashStart();
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                // A plain denial reruns the whole check, which requests the missing permissions
                // again.
                startPermission();
            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermission) {
                String message = "";
                // The message is chosen from the first denied permission only; a permission not
                // listed here leaves it empty.
                if (deniedPermission.get(0).equals(Manifest.permission.READ_PHONE_STATE)) {
                    message = "请允许游戏开启[获取手机信息]权限，否则游戏无法正常运行，请到[设置]>[应用]>找到本游戏>进行授权！";
                } else if (deniedPermission.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    message = "请允许游戏开启[读写手机存储]权限，否则游戏无法正常运行，请到[设置]>[应用]>找到本游戏>进行授权！";
                } else if (deniedPermission.get(0).equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                    message = "请允许游戏安装未知来源程序，这是游戏自动更新所需，请到系统设置开启该权限";
                } else if (deniedPermission.get(0).equals(Manifest.permission.ACCESS_NETWORK_STATE) || deniedPermission.get(0).equals(Manifest.permission.INTERNET)) {
                    message = "网络权限被禁，这是游戏运行必需的权限，请到系统设置开启该权限";
                } else if (deniedPermission.get(0).equals(Manifest.permission.ACCESS_WIFI_STATE) || deniedPermission.get(0).equals(Manifest.permission.CHANGE_WIFI_STATE)) {
                    message = "WIFI权限被禁，可能会影响游戏运行，请到系统设置开启该权限";
                }
                SYSDiaLogUtils.showConfirmDialog(QLSplashActivity.this, "权限设置提醒", message, "跳转到授权设置", "退出", new SYSDiaLogUtils.ConfirmDialogListener() {
                    @Override
                    public void onClickButton(boolean cancelClicked, boolean confirmClicked) {
//                        退出
                        if (cancelClicked) {
                            System.exit(0);
                        }
//                        去授权
                        if (confirmClicked) {
                            // Both buttons end in System.exit; the confirm button first opens the
                            // app's settings page so the user can grant access before starting the
                            // game again.
                            getAppDetailSettingIntent();
                            System.exit(0);
                        }
                    }
                });
            }
        });
    }

    private void getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // GINGERBREAD and later use the standard app details action; the FROYO-and-earlier branch
        // names the settings class directly, and together the two branches cover every SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * Empty here; the class is public and not final, so a subclass can override it to continue
     * once the splash ends.
     */
    public void onSplashStop() {

    }

	@Override
	public void onRequestPermissionsResult(int requestCode ,String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode ,permissions, grantResults);
		// Forwarded to PermissionUtil, which issued the request in checkPermission.
		PermissionUtil.instance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
		// When BD_FLAG is set and READ_PHONE_STATE is among the results, the whole result is
		// passed once to BaiduAction, and the break stops any second forward.
		if(SDKParams.BD_FLAG){
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
					BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
				}
			}
		}

	}

    /**
     * Root of the splash view, built in splashStart.
     */
    private LinearLayout linearLayout;
}

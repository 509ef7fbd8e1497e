/*
 * Shows a customer-service page: a number in a text view, plus an image that opens a chat with
 * that number. Tapping the image builds a view intent from SDKParams.KEFU_URL, but only after
 * checking that one specific client package is installed. initView looks up the three views and
 * sizes the icon; initListener, which needs those views, wires the tap. onConfigurationChanged
 * sizes the icon again whenever the orientation changes.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

import java.util.List;

public class AccountServiceV4Fragment extends BaseV4Fragment {
    private TextView mTvwServiceQQ;
    private ImageView mIvwServiceQQ;
    private ImageView mIvwWeixinIcon;


    @Override
    protected void initView(View root) {
        mTvwServiceQQ = findView("tvw_service_qq");
        mIvwServiceQQ = findView("ivw_service_qq");
        mIvwWeixinIcon = findView("ivw_wexin_icon");
        resetIconSize();
    }

    @Override
    protected void initListener() {
        mIvwServiceQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the text view at click time, so it is whatever text the
                // layout or later code put there; empty text makes startQQ return without doing
                // anything.
                startQQ(mTvwServiceQQ.getText().toString());
            }
        });
    }

    /**
     * 启动qq聊天
     *
     * @param serviceNumber qq号码
     */
    private void startQQ(String serviceNumber) {
        if (TextUtils.isEmpty(serviceNumber)) {
            return;
        }
        // When the package check fails, the user gets a toast instead of an intent being fired
        // with no app to receive it.
        if (isQQClientAvailable(getActivity())) {
            // The number is appended straight onto the base URL with no encoding.
            String url = SDKParams.KEFU_URL + serviceNumber;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            Toast.makeText(getActivity(), "请在手机上安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断QQ客户端是否可用
     *
     * @return 可用返回true 失败返回false
     */
    public static boolean isQQClientAvailable(Context context) {
        // Scans the whole installed-package list in order and returns true on the first exact
        // package-name match; a null list yields false. Flag 0 asks for no extra package details.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected String setLayoutName() {
        return "fragment_account_service";
    }

    //监听横竖屏切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetIconSize();
    }

    //重新设置微信图标大小
    private void resetIconSize() {
        // In landscape the icon gets height 0 with weight 1, so it takes a share of the parent
        // LinearLayout's spare height; in portrait it wraps its content. The icon's parent must be
        // a LinearLayout, since LinearLayout.LayoutParams are set.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIvwWeixinIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
        } else {
            mIvwWeixinIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}

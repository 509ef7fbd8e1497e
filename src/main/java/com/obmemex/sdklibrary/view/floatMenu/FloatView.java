/*
 * Floating button drawn over the game's activity window. show inflates it once into the decor
 * view, starts the gift, notice and update checks, and keeps a red dot in sync through
 * FloatMenuDataManager callbacks. Tapping the button folds a menu in or out. Tapping a menu entry
 * either pushes the user page into the account dialog, or starts AccountActivity with the entry's
 * index and hides the float. visibilityToggle and the red dot only work once show has built the
 * view.
 */
package com.obmemex.sdklibrary.view.floatMenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.FloatMenuDataManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.DisplayUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.contentView.AccountUserContent;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

/**
 * 小浮标：游戏界面上的悬浮按钮，点击展开菜单（账号、礼包、公告、客服、关于）
 */
public class FloatView implements View.OnClickListener {
    /**
     * Menu labels. Each entry's index becomes its view tag and, for entries after the first, the
     * selectedItem extra sent to AccountActivity.
     */
    private static final String[] MENU_ITEMS = {"账号", "礼包", "公告", "客服", "关于"};

    private Activity mActivity;
    private View mRootView;
    private View mFloatButton;
    private View mRedDot;
    private LinearLayout mMenu;

    public FloatView(Activity activity) {
        mActivity = activity;
    }

    /**
     * The first call builds and attaches the view; later calls only make it visible again. The red
     * dot is set from the current flags right away. The three data requests pass no callback here;
     * the new-message listener registered in createView is what redraws the dot.
     */
    public void show() {
        if (mRootView == null) {
            createView();
        }
        mRootView.setVisibility(View.VISIBLE);
        refreshRedDot();
        FloatMenuDataManager dataManager = FloatMenuDataManager.instance(mActivity);
        dataManager.getGiftData(null);
        dataManager.getNotifyData(null, 1);
        dataManager.getUpdateData();
    }

    /**
     * Runs once per FloatView, so the menu items, the decor view attachment and the new-message
     * listener are each added a single time.
     */
    private void createView() {
        mRootView = LayoutInflater.from(mActivity).inflate(
                GetResIdUtil.getId(mActivity, "layout", "account_float_view"), null, false);
        mFloatButton = mRootView.findViewById(GetResIdUtil.getId(mActivity, "id", "tvw_float_button"));
        mRedDot = mRootView.findViewById(GetResIdUtil.getId(mActivity, "id", "vw_float_red_dot"));
        mMenu = mRootView.findViewById(GetResIdUtil.getId(mActivity, "id", "llt_float_menu"));
        mFloatButton.setOnClickListener(this);
        int padding = DisplayUtil.dip2px(mActivity, 8);
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            TextView item = new TextView(mActivity);
            item.setText(MENU_ITEMS[i]);
            item.setTextColor(Color.WHITE);
            item.setPadding(padding, padding, padding, padding);
            item.setTag(i);
            item.setOnClickListener(this);
            mMenu.addView(item);
        }
        // Pinned to the left edge and centered vertically, on top of the activity's content inside
        // its decor view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mRootView, params);

        // Any of the three new-message checks recomputes the dot from all three unread flags, not
        // only from the one it reports.
        FloatMenuDataManager.instance(mActivity).addNewMessageCallBack(new FloatMenuDataManager.NewMessageCallback() {
            @Override
            public void onCheckGiftNewMessage(boolean isGiftUnRead) {
                refreshRedDot();
            }

            @Override
            public void onCheckNotifyNewMessage(boolean isNotifyUnRead) {
                refreshRedDot();
            }

            @Override
            public void onCheckSdkUpdateNewMessage(boolean isSdkUpdateUnRead) {
                refreshRedDot();
            }
        });
    }

    /**
     * The dot is VISIBLE when at least one of gift, notice or update is unread, and GONE when none
     * is.
     */
    private void refreshRedDot() {
        FloatMenuDataManager manager = FloatMenuDataManager.instance(mActivity);
        mRedDot.setVisibility(manager.isGiftUnRead() || manager.isNotifyUnRead() || manager.isUpdateUnRead()
                ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示与隐藏之间切换
     */
    public void visibilityToggle() {
        // Does nothing before show has created the view.
        if (mRootView == null) {
            return;
        }
        // The menu is folded first, so the float reappears with its menu closed.
        mMenu.setVisibility(View.GONE);
        mRootView.setVisibility(mRootView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * 未绑定手机时提示绑定
     */
    public void checkPromptingFlag() {
        UserData user = UserDataManager.instance(mActivity).getCurrentUser();
        if (user != null && !user.isPhone()) {
            Toast.makeText(mActivity, "请绑定手机号，保障账号安全", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The float button toggles the menu and returns early; every other click comes from a menu
        // entry.
        if (v == mFloatButton) {
            mMenu.setVisibility(mMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        mMenu.setVisibility(View.GONE);
        // The tag set in createView is the entry's index, from 0 for the first label up to 4 for
        // the last.
        int item = (Integer) v.getTag();
        // Index 0 opens the user page in the account dialog and leaves the float showing. Any
        // other index starts AccountActivity; for example, index 3 sends selectedItem 3.
        if (item == 0) {
            ContentViewManager.instance().showContentIntoView(AccountDialog.class.getSimpleName(),
                    new AccountUserContent(mActivity));
        } else {
            Intent intent = new Intent(mActivity, AccountActivity.class);
            intent.putExtra("selectedItem", item);
            SDKViewManager.instance(mActivity.getApplication()).startActivity(intent);
            // 账号中心关闭时（AccountActivity.onDestroy）会再次切换，浮标重新显示
            visibilityToggle();
        }
    }
}

/*
 * Routes a content page into the account dialog. It looks up a dialog by name in SDKViewManager
 * and reuses it when it is a showing AccountDialog. Otherwise it opens a new AccountDialog on the
 * current or most recent activity, then pushes the page onto it.
 */
package com.obmemex.sdklibrary.view.contentView.manager;

import android.app.Activity;

import com.obmemex.sdklibrary.QLApplicationManager;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.base.BaseDialog;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

import java.util.List;

/**
 * Puts pages into AccountDialog, opening it on the current activity when none is showing.
 */
public class ContentViewManager {
    private static ContentViewManager mInstance;

    public static synchronized ContentViewManager instance() {
        if (mInstance == null) {
            mInstance = new ContentViewManager();
        }
        return mInstance;
    }

    public void showContentIntoView(String dialogName, BaseContentView content) {
        SDKViewManager viewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        BaseDialog dialog = viewManager.getDialogMap().get(dialogName);
        // A missing entry, a dialog of another type, or one that is not showing all lead to a
        // fresh AccountDialog, which starts with an empty page stack.
        if (!(dialog instanceof AccountDialog) || !dialog.isShowing()) {
            Activity activity = viewManager.getCurrentActivity();
            if (activity == null) {
                // Falls back to the last activity in the list. The list must hold at least one
                // activity here, or get throws.
                List<Activity> list = viewManager.getActivityList();
                activity = list.get(list.size() - 1);
            }
            dialog = new AccountDialog(activity);
            dialog.show();
        }
        ((AccountDialog) dialog).showContent(content);
    }
}

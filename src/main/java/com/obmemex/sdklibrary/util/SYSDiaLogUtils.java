/*
 * Shows a platform AlertDialog with two buttons and reports the user's choice through a single
 * callback carrying two flags.
 */
package com.obmemex.sdklibrary.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SYSDiaLogUtils {

    /**
     * Each click sets exactly one flag: (false, true) for the positive (left) button and (true,
     * false) for the negative (right) one.
     */
    public interface ConfirmDialogListener {
        void onClickButton(boolean cancelClicked, boolean confirmClicked);
    }

    /**
     * 系统确认框：leftText 为确认按钮，rightText 为取消按钮
     */
    public static void showConfirmDialog(Context context, String title, String msg, String leftText, String rightText,
                                         final ConfirmDialogListener listener) {
        // The dialog is not cancelable, so back presses and taps outside it do nothing. The user
        // can close it only with a button, which dismisses the dialog and calls the listener once.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(leftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickButton(false, true);
                    }
                })
                .setNegativeButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickButton(true, false);
                    }
                })
                .show();
    }
}

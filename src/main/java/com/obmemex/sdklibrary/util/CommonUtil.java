/*
 * Static helpers for input checks with user-facing toasts, date and list comparison, screen
 * orientation and reading text assets.
 */
package com.obmemex.sdklibrary.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonUtil {

    /**
     * 两个时间字符串（yyyy-MM-dd HH:mm:ss）是否不在同一天
     */
    public static boolean isNextDay(String time1, String time2) {
        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2)) {
            return false;
        }
        // Parsing with only the date pattern ignores the rest of each string, and re-formatting
        // compares normalized days, so two times on the same day give false; empty or unparseable
        // input also gives false.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = format.parse(time1);
            Date d2 = format.parse(time2);
            return !format.format(d1).equals(format.format(d2));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 密码为6-16位字母或数字
     */
    public static boolean isPasswordCorrect(String pwd) {
        // Six to sixteen ASCII letters or digits only: "abc12" fails for length, "abc123" passes.
        return pwd != null && pwd.matches("[a-zA-Z0-9]{6,16}");
    }

    public static boolean checkFormat(Context context, String user, String pwd) {
        String msg = null;
        // Checks run in this order and only the first failure is toasted.
        if (TextUtils.isEmpty(user)) {
            msg = "账号不能为空";
        } else if (TextUtils.isEmpty(pwd)) {
            msg = "密码不能为空";
        } else if (!isPasswordCorrect(pwd)) {
            msg = "密码格式不正确，请输入6-16位字母或数字";
        }
        if (msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean isPhoneNumber(String phone) {
        // Exactly 11 digits starting with 1.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 两个列表的差集（只在其中一个列表出现的元素）
     */
    public static List<Integer> getListDifferent(List<Integer> list1, List<Integer> list2) {
        // Symmetric difference with list1-only items first: [1,2,3] and [2,4] give [1,3,4];
        // duplicates within one list are kept.
        List<Integer> diff = new ArrayList<>();
        for (Integer i : list1) {
            if (!list2.contains(i)) {
                diff.add(i);
            }
        }
        for (Integer i : list2) {
            if (!list1.contains(i)) {
                diff.add(i);
            }
        }
        return diff;
    }

    public static int getScreenDirection(Context context) {
        // Returns the Configuration orientation constant, not a rotation angle.
        return context.getResources().getConfiguration().orientation;
    }

    public static String getAssetJson(String fileName, Context context) {
        try {
            // Reads the whole asset into memory and decodes it as UTF-8; any failure returns an
            // empty string.
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            return out.toString("utf-8");
        } catch (Exception e) {
            return "";
        }
    }
}

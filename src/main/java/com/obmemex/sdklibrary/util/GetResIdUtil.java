/*
 * Looks up resource ids by name at runtime, within the running app's own package.
 */
package com.obmemex.sdklibrary.util;

import android.content.Context;

public class GetResIdUtil {

    /**
     * 按名称获取资源id
     *
     * @param type id/layout/style/string/drawable
     */
    public static int getId(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

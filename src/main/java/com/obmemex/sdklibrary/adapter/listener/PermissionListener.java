/*
 * Permission request outcomes: granted, denied with the denied list, or rationale needed.
 */
package com.obmemex.sdklibrary.adapter.listener;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermission);

    void onShouldShowRationale(List<String> deniedPermission);
}

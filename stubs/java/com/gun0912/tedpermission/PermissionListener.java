package com.gun0912.tedpermission;

import java.util.List;

/**
 * Stand-in for the TedPermission library's listener (the version with these calls is not served):
 * only the two callbacks that MainActivity implements.
 */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}

/*
 * Implemented to supply the needed permissions and a request code, and to handle both grant and
 * denial.
 */
package com.elrania.audit.utils;

public interface PermissionInterface {

    /**
     * 返回所需权限
     */
    String[] getPermissions();

    /**
     * 授权成功后，执行方法
     */
    void requestPermissionsSuccess();

    /**
     * 授权失败后，执行方法
     */
    void requestPermissionsFail();

    /**
     * 返回请求码
     */
    int getPermissionsRequestCode();
}

package com.cylerix.framework.permission;

/**
 * 权限类型
 */

public enum Permissions {
    /**
     * 已授权
     */
    GRANTED,
    /**
     * 拒绝
     */
    DENIED,
    /**
     * 不可被请求
     */
    NOT_FOUND;
}

package com.cylerix.framework.permission;

/**
 * 未申请权限时的异常
 */
public class NotPermissionsException extends Exception {
}

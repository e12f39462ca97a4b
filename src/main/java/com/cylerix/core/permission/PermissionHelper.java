/*
 * Empty class with no fields or methods and no permission logic.
 */
package com.cylerix.core.permission;

public class PermissionHelper {}

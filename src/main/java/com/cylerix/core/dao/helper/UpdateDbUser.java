/*
 * User database upgrade steps: the single step, version 1 to 2, is empty.
 */
package com.cylerix.core.dao.helper;

public class UpdateDbUser {
    public static final String[][] SQL = {
        new String[]{},
    };
}

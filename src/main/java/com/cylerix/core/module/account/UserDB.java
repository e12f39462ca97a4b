/*
 * Declares an empty class with no fields or methods.
 */
package com.cylerix.core.module.account;

public class UserDB {
}

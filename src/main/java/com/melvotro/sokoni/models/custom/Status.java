/*
 * Enumerates three outcome states; its constructor takes nothing and does nothing.
 */
package com.melvotro.sokoni.models.custom;

public enum  Status {
    SUCCESS, ERROR,LOADING;

    Status() {
    }
}

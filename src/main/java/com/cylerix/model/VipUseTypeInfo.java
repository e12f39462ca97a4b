package com.cylerix.model;

/**
 * A VIP feature in use: its code and its display rank.
 */
public class VipUseTypeInfo {
    public int code;
    public int sort;
}

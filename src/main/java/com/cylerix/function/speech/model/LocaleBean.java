/*
 * Holds one selectable locale with its display text and selection flag.
 */
package com.cylerix.function.speech.model;

import java.util.Locale;

public class LocaleBean {
    public String name;
    public String region;
    public String language;
    public boolean isSelect;
    public Locale locale;
}

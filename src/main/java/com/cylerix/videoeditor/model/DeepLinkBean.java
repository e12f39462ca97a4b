package com.cylerix.videoeditor.model;

/**
 * A deep link that opened the app, handed from the splash screen to the home screen as JSON:
 * type 1 needs the core started first, params names the template to open.
 */
public class DeepLinkBean {
    public String type;
    public String params;
}

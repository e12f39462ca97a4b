/*
 * Recognises replaceable layer names by prefix. A name matches only if it starts with one of the
 * three prefixes and has at least one more character, so "ReplaceablePic1" matches but
 * "ReplaceablePic" does not. A null name throws.
 */
package com.syvitia.video.ae.template.utils;

/**
 * Description: 可变图层的命名规则
 */
public class ReplaceableNames {
    public static final String VIDEO_OR_PIC_PREFIX = "ReplaceableVideoOrPic";
    public static final String PIC_PREFIX = "ReplaceablePic";
    public static final String TEXT_PREFIX = "ReplaceableText";

    public static boolean isReplaceableName(String name) {
        return (name.startsWith(VIDEO_OR_PIC_PREFIX) && name.length() > VIDEO_OR_PIC_PREFIX.length())
                || (name.startsWith(PIC_PREFIX) && name.length() > PIC_PREFIX.length())
                || (name.startsWith(TEXT_PREFIX) && name.length() > TEXT_PREFIX.length());
    }
}

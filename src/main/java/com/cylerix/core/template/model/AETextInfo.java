/*
 * Holds one replaceable text layer of a template and sends it between components as a Parcelable.
 * TemplateParserUtils fills the name, default text and size from config.json. replaceText uses the
 * width and height as the size of the picture the text is drawn into.
 */
package com.cylerix.core.template.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A replaceable text layer of a template: its layer name, its default text, the font file (may be
 * null for the default font) and the size of the picture the text is drawn into.
 */
public class AETextInfo implements Parcelable {
    private final String name;
    private final String textContent;
    private final String ttfPath;
    private final int width;
    private final int height;

    /**
     * Width and height come from the asset's w and h and may be 0; replaceText raises each to at
     * least 1 pixel.
     */
    public AETextInfo(String name, String textContent, String ttfPath, int width, int height) {
        this.name = name;
        this.textContent = textContent;
        this.ttfPath = ttfPath;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; both must change together.
     */
    protected AETextInfo(Parcel in) {
        name = in.readString();
        textContent = in.readString();
        ttfPath = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getTtfPath() {
        return ttfPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Strings are written with writeString, so a null ttfPath survives the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(textContent);
        dest.writeString(ttfPath);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AETextInfo> CREATOR = new Creator<AETextInfo>() {
        @Override
        public AETextInfo createFromParcel(Parcel in) {
            return new AETextInfo(in);
        }

        @Override
        public AETextInfo[] newArray(int size) {
            return new AETextInfo[size];
        }
    };
}

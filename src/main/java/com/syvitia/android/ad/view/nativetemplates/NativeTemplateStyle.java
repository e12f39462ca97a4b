/*
 * The Builder collects up to seven colour settings into one style object, and TemplateView reads
 * them straight from the package-private fields. Unset drawables stay null and unset text colours
 * stay 0, and TemplateView treats both as "keep the layout's value".
 */
package com.syvitia.android.ad.view.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * Colours of a native ad template: backgrounds of the whole template and of its three text rows,
 * and the colours of those texts (0 keeps the layout's).
 */
public class NativeTemplateStyle {
    /**
     * The fields are package-private so TemplateView, in the same package, can read them directly.
     * Code in other packages can set them only through the Builder.
     */
    ColorDrawable mainBackgroundColor;
    ColorDrawable primaryTextBackgroundColor;
    ColorDrawable secondaryTextBackgroundColor;
    ColorDrawable tertiaryTextBackgroundColor;
    /**
     * Text colours are ARGB ints, and 0 means unset. Opaque black (0xFF000000) is not 0 and is
     * applied, but fully transparent 0 cannot be chosen.
     */
    int primaryTextTypefaceColor;
    int secondaryTextTypefaceColor;
    int tertiaryTextTypefaceColor;

    public static class Builder {
        /**
         * Each Builder owns one style instance, and build returns that same instance. Calling more
         * with-methods after build changes a style already handed out, and two calls to build
         * return the same object.
         */
        private final NativeTemplateStyle style = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable color) {
            style.mainBackgroundColor = color;
            return this;
        }

        public Builder withPrimaryTextBackgroundColor(ColorDrawable color) {
            style.primaryTextBackgroundColor = color;
            return this;
        }

        public Builder withSecondaryTextBackgroundColor(ColorDrawable color) {
            style.secondaryTextBackgroundColor = color;
            return this;
        }

        public Builder withTertiaryTextBackgroundColor(ColorDrawable color) {
            style.tertiaryTextBackgroundColor = color;
            return this;
        }

        public Builder withPrimaryTextTypefaceColor(int color) {
            style.primaryTextTypefaceColor = color;
            return this;
        }

        public Builder withSecondaryTextTypefaceColor(int color) {
            style.secondaryTextTypefaceColor = color;
            return this;
        }

        public Builder withTertiaryTextTypefaceColor(int color) {
            style.tertiaryTextTypefaceColor = color;
            return this;
        }

        public NativeTemplateStyle build() {
            return style;
        }
    }
}

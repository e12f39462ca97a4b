/*
 * Media item that adds a duration to the IImage fields.
 */
package com.cylerix.core.gallery;

public interface IVideo extends IImage {
    long getDuration();
}

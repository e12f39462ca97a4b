/*
 * Judges a path by the text after its last dot, using the platform's MIME map and a short fallback
 * list.
 */
package facebook.share.file;

import android.webkit.MimeTypeMap;

/**
 * Tells media files apart by their extension.
 */
public final class MediaFiles {
    public static boolean isVideoFile(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        // A path without a dot has an empty extension, and the extension is lower-cased so "MP4"
        // matches.
        String extension = dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime != null) {
            return mime.startsWith("video/");
        }
        // This fixed list is checked only when the platform has no MIME type for the extension.
        return extension.equals("mp4") || extension.equals("3gp") || extension.equals("mkv") || extension.equals("webm")
                || extension.equals("mov") || extension.equals("avi") || extension.equals("m4v");
    }
}

package facebook.share.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The last way to a file path for a shared uri: a primary-storage document id gives the path on
 * external storage; any other readable uri is copied into the app's cache (cacheDir/shared) and
 * that copy's path is returned. Null when the uri cannot be read.
 */
public final class UriPathResolver {
    public static String resolveUriPath(Context context, Uri uri) {
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                if (id != null && id.startsWith("primary:")) {
                    File file = new File(Environment.getExternalStorageDirectory(), id.substring("primary:".length()));
                    if (file.exists()) {
                        return file.getPath();
                    }
                }
            }
            String name = null;
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                    if (name != null) {
                        name = new File(name).getName();
                    }
                }
            }
            if (name == null) {
                name = uri.getLastPathSegment() == null ? "shared" : new File(uri.getLastPathSegment()).getName();
            }
            File dir = new File(context.getCacheDir(), "shared");
            dir.mkdirs();
            File copy = new File(dir, name);
            try (InputStream in = context.getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(copy)) {
                if (in == null) {
                    return null;
                }
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Receives IntentParser's outcomes: one item, several paths, a missing file, no streams, or too
 * many streams. onSingleShared's first argument carries the text or path.
 */
package facebook.share.intent;

import android.net.Uri;

import java.util.List;

/**
 * 分享事件
 */

public interface ShareIntentListener {

    void onSingleShared(String shareType, String path, Uri uri, String filePath);

    void onMultipleShared(int shareType, List<String> paths);

    void onFailed(Uri uri, String path);

    void onEmpty();

    void onLimitExceeded(int shareType, int validCount, int totalCount);

}

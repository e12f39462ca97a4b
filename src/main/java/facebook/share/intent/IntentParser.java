/*
 * Reads an incoming share Intent into paths and text, and reports the outcome to a
 * ShareIntentListener. handleMultipleStreams() enforces per-type count limits and resolves each
 * stream Uri with FileUtil2.getRealPath, keeping only paths that exist. handleSingleStream()
 * classifies a single share by MIME type and text. Results are stored in the public fields for the
 * getters and passed to the callback, which must be set before handling for any event to fire. The
 * type codes are 1 text, 2 image, 3 video and 4 other file.
 */
package facebook.share.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.DeviceUtil;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;
import facebook.share.file.FileUtil2;
import facebook.share.file.MediaFiles;

/**
 * Intent解析器
 * 负责从intent中解析出需要的内容
 */

public class IntentParser {

    public static final String TAG = "l.n.e.d.j.b";
    /**
     * Per-type maximum stream counts; they are static and mutable, so a change applies to every
     * parser.
     */
    public static  int maxImageCount = 9;
    public static  int maxVideoCount = 5;
    public static int maxOtherCount = 20;

    public Activity activity;
    public Uri sharedUri = null;
    public String subject = null;
    public String text = null;
    public String  filePath = null;
    /**
     * Stays 0 until a handler sets it.
     */
    public int type = 0;
    public List<String> filePaths = new ArrayList<>();
    /**
     * Passed as shareProvider to FileUtil2.getRealPath so that this app's own FileProvider prefix
     * is stripped; null disables that match.
     */
    public String fileProviderPath = null;
    public ShareIntentListener callback = null;

    public IntentParser(Activity activity){
        this.activity = activity;
    }

    public List<String> getFilePaths(){
        return filePaths;
    }

    public String getFilePath(){
        return filePath;
    }

    public String getText() {
        return text;
    }

    public String getSubject() {
        return subject;
    }

    public int getType() {
        return type;
    }

    public Uri getUri(){
        return sharedUri;
    }

    /**
     * 获取文件名
     * @param filePath 文件路径
     * @return 文件名
     */
    public String getFileName(String filePath){
        String fileName = "";
        int index = 0;
        String temp;
        // Takes the text after the last slash; a path with no slash, or one ending in a slash,
        // gives an empty name. Example: "/a/b.jpg" gives "b.jpg".
        if ((index = filePath.lastIndexOf("/")) == -1) {
            temp = "";
        } else {
            temp = filePath.substring(index + 1);
        }
        if (!TextUtils.isEmpty(temp)) {
            fileName = temp;
        }
        return fileName;
    }

    public void setCallback(ShareIntentListener listener){
        this.callback = listener;
    }

    /**
     * 处理多个分享文件
     * @param intent intent参数
     * @param type 类型
     */
    public void handleMultipleStreams(Intent intent, String type){
        List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (null != uris) {
            int validCount = maxOtherCount;
            int shareType = 4;
            if (type.startsWith("image/")) {
                validCount = maxImageCount;
                shareType = 2;
            }else if (type.startsWith("video/")) {
                validCount = maxVideoCount;
                shareType = 3;
            }
            //检查分享数量
            if (uris.size() > validCount) {
                //分享文件数量过多
                if(null != callback){
                    // Example: 12 images exceed the limit of 9, so onLimitExceeded(2, 9, 12) is
                    // sent and nothing is resolved. With no callback, the limit is not enforced
                    // and every stream is processed.
                    callback.onLimitExceeded(shareType, validCount, uris.size());
                    return;
                }
            }
            List<String> paths = new ArrayList<>();
            for(Uri itemUri : uris){
                String path = FileUtil2.getRealPath(activity, itemUri, fileProviderPath);
                // Unresolvable streams are reported one at a time and skipped, so the list may be
                // shorter or empty.
                if (FileUtils2.pathExists(path)) {
                    paths.add(path);
                }else{
                    //回调路径不存在的事件
                    if(null != callback) callback.onFailed(itemUri, path);
                }
            }
            // type and filePaths are replaced only after the loop, and filePath is left unchanged;
            // onMultipleShared fires even when every stream failed.
            this.type = shareType;
            this.filePaths = paths;
            //返回多个文件
            if(null != callback) callback.onMultipleShared(shareType, paths);
        }else{
            //无分享文件
            if(null != callback) callback.onEmpty();
        }
    }

    /**
     * 处理单个文件分享事件
     * @param intent intent参数
     * @param type 类型
     */
    public void handleSingleStream(Intent intent, String type){
        Bundle extras = intent.getExtras();
        // Without extras nothing is parsed and no callback fires; only an error is logged.
        if (null != extras) {
            // EXTRA_STREAM may be absent, which leaves sharedUri null for plain text shares.
            sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            String extraSubject = "";
            String extraText = "";
            if (DeviceUtil.isHoneycombOrLater()) {
                // The two-argument getString lets the subject fall back to EXTRA_TITLE when
                // EXTRA_SUBJECT is missing.
                extraSubject = extras.getString(Intent.EXTRA_SUBJECT, intent.getStringExtra(Intent.EXTRA_TITLE));
                extraText = extras.getString(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
            }else{
                extraSubject = extras.getString(Intent.EXTRA_SUBJECT);
                extraText = extras.getString(Intent.EXTRA_TEXT);
            }

            subject = extraSubject;
            text = extraText;

            // Any non-empty text makes this a text share whatever the MIME type, so an image share
            // carrying a caption takes this branch.
            if ("text/plain".equals(type)
                    || "text/*".equals(type) || !TextUtils.isEmpty(text)) {
                //加载url
                this.type = 1;
                // A text-typed share with no text but a stream is treated as a file. type becomes
                // 4 if the path exists; otherwise onFailed fires, text is cleared and type stays
                // 1.
                if (TextUtils.isEmpty(text) && null != sharedUri) {
                    text = FileUtil2.getRealPath(activity, sharedUri, fileProviderPath);
                    if (FileUtils2.pathExists(text)) {
                        this.type = 4;
                    } else {
                        //文件不存在
                        if(null != callback) callback.onFailed(sharedUri, text);
                        text = null;
                        return;
                    }
                }
                //添加文件路径
                filePaths = new ArrayList<>();
                // filePaths holds text, which is either the link or the resolved file path;
                // filePath is not set in this branch.
                filePaths.add(text);
                //分享单个链接
                if(null != callback){
                    callback.onSingleShared(text, subject, null, null);
                }
            } else if (type.startsWith("image/")) {
                //解析图片uri
                String path = FileUtil2.getRealPath(activity, sharedUri, fileProviderPath);
                if (FileUtils2.pathExists(path)) {
                    //添加文件路径
                    filePaths = new ArrayList<>();
                    filePaths.add(path);

                    String title = getFileName(path);
                    this.filePath = path;
                    this.type = 2;
                    //分享单个链接
                    if(null != callback){
                        // Only this branch passes the original Uri to onSingleShared; the video
                        // and other branches pass null.
                        callback.onSingleShared(path, title, sharedUri, path);
                    }
                } else {
                    //文件不存在
                    if(null != callback) callback.onFailed(sharedUri, path);
                }
            } else if (type.startsWith("video/")) {
                //解析视频uri
                String path = FileUtil2.getRealPath(activity, sharedUri, fileProviderPath);
                if (FileUtils2.pathExists(path)) {
                    //添加文件路径
                    filePaths = new ArrayList<>();
                    filePaths.add(path);

                    boolean isVideo = MediaFiles.isVideoFile(path);
                    String title = getFileName(path);
                    this.type = isVideo ? 3 : 4;
                    this.filePath = path;
                    //分享单个链接
                    if(null != callback){
                        callback.onSingleShared(path, title, null, path);
                    }
                } else {
                    //文件不存在
                    if(null != callback) callback.onFailed(sharedUri, path);
                }
            } else {
                //其他类型文件
                String path = FileUtil2.getRealPath(activity, sharedUri, fileProviderPath);
                // Every remaining MIME type is handled as a generic file of type 4.
                if (FileUtils2.pathExists(path)) {
                    //添加文件路径
                    this.filePaths = new ArrayList<>();
                    filePaths.add(path);

                    String title = getFileName(path);
                    this.filePath = path;
                    this.type = 4;
                    //分享单个链接
                    if(null != callback){
                        callback.onSingleShared(path, title, null, path);
                    }
                } else {
                    //文件不存在
                    if(null != callback) callback.onFailed(sharedUri, path);
                }
            }
        }else{
            UiLogger.logErrorWithTag(TAG, "intent.getExtras() = null");
        }
    }
}

package com.syvitia.libs.gcs.mode;

/**
 * 上传监听
 */
@Deprecated
public interface UploadFileListener {

    /**
     * 上传成功
     *
     * @param localPath 本次上传的本地路径
     * @param remoteUrl 最终下载地址
     */
    void uploadSuccess(String localPath, String remoteUrl);

    /**
     * 上传失败
     *
     * @param localPath 本次上传的本地路径
     */
    void uploadFailed(String localPath);
}

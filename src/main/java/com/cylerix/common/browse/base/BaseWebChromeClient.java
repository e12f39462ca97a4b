/*
 * Answers page file-input requests by building a new FileChooser for each request, set to the
 * current size limits and opened on the UI thread. Only one chooser is held, and resetCallbacks is
 * called on the previous one before its reference is replaced. The host activity feeds activity
 * results back through forwardActivityResult. setMaxSizes updates both the stored limits and the
 * live chooser.
 */
package com.cylerix.common.browse.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.just.agentweb.WebChromeClient;

import app.web.upload.FileChooser;

public class BaseWebChromeClient extends WebChromeClient {
    public Activity activity;
    /**
     * Null until the first file request; after that it is the most recent chooser.
     */
    public FileChooser fileChooser;
    /**
     * Both limits start at 0 and change only through setMaxSizes.
     */
    public int videoMaxSize;
    public int imageMaxSize;

    /**
     * Does nothing before any chooser exists; exceptions thrown by the chooser are printed and
     * swallowed.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (fileChooser != null) {
                fileChooser.onActivityResult(requestCode, resultCode, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMaxSizes(int videoMaxSize, int imageMaxSize) {
        this.videoMaxSize = videoMaxSize;
        this.imageMaxSize = imageMaxSize;
        if (fileChooser != null) {
            fileChooser.setSize(videoMaxSize, imageMaxSize);
        }
    }

    public BaseWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (fileChooser != null) {
            fileChooser.resetCallbacks();
        }

        FileChooser.Builder builder = FileChooser.newBuilder(activity);
        builder.fileChooserParams(fileChooserParams);
        builder.uriArrayCallback(filePathCallback);

        fileChooser = builder.build();
        fileChooser.setSize(videoMaxSize, imageMaxSize);
        fileChooser.openChooserOnUiThread();

        // Returning true tells WebView that this client will answer filePathCallback, so WebView
        // shows no chooser of its own.
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        super.openFileChooser(uploadMsg);
        if (fileChooser != null) {
            fileChooser.resetCallbacks();
        }

        FileChooser.Builder builder = FileChooser.newBuilder(activity);
        builder.acceptType("*/*");
        builder.uriCallback(uploadMsg);

        fileChooser = builder.build();
        fileChooser.setSize(videoMaxSize, imageMaxSize);
        fileChooser.openChooserOnUiThread();
    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        super.openFileChooser(uploadMsg, acceptType);
        if (fileChooser != null) {
            fileChooser.resetCallbacks();
        }

        FileChooser.Builder builder = FileChooser.newBuilder(activity);
        builder.acceptType(acceptType);
        builder.uriCallback(uploadMsg);

        fileChooser = builder.build();
        fileChooser.setSize(videoMaxSize, imageMaxSize);
        fileChooser.openChooserOnUiThread();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // capture goes only to the superclass and does not reach FileChooser.
        super.openFileChooser(uploadMsg, acceptType, capture);
        if (fileChooser != null) {
            fileChooser.resetCallbacks();
        }

        FileChooser.Builder builder = FileChooser.newBuilder(activity);
        builder.acceptType(acceptType);
        builder.uriCallback(uploadMsg);

        fileChooser = builder.build();
        fileChooser.setSize(videoMaxSize, imageMaxSize);
        fileChooser.openChooserOnUiThread();
    }

}

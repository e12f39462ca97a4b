/*
 * An activity that receives content other apps send with ACTION_SEND or ACTION_SEND_MULTIPLE and
 * shows a preview, title and count. onCreate sets up the window, sets the layout, finds the views,
 * creates the IntentParser, attaches the listener and only then parses the launching intent,
 * because the parser reports through that listener and the listener writes into those views. A
 * single item fills the title, type and preview. Several items fill the first file's name and the
 * count, and too many items or no items close the page. Confirm and a tap on the dim view both go
 * back, and confirm first logs the parsed fields when the startup flag is set.
 */
package com.syvitia.libs.share.receive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import facebook.share.ViewIds;
import app.editor.share.core.WidgetIds;
import facebook.share.intent.IntentParser;
import facebook.share.intent.ShareIntentListener;

public class DefaultReceiveShareActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView previewImage;
    public TextView titleView, countView;
    public Button confirmButton;
    public ViewGroup dimView;

    public IntentParser receiveManager;    // 读取分享 Intent 内容

    public int getLayoutId() {
        return ViewIds.firstViewId;
    }

    /**
     * The listener writes into views found by initViews, so it must be attached after them;
     * bindListeners does this in onCreate.
     */
    public ShareIntentListener createReceiveCallback() {
        return new ShareIntentListener() {

            @Override
            public void onSingleShared(String sharedType, String subject, Uri streamUri, String text) {
                // 更新UI 显示
                titleView.setText(subject);
                countView.setText(sharedType);

                // Without a stream, the preview keeps the layout's image.
                if (streamUri != null) {
                    // 加载预览图， 展示某个分享文件信息
                    previewImage.setImageURI(streamUri);
                }
            }

            @Override
            public void onMultipleShared(int count, List<String> filePathList) {
                // An empty list leaves the views as they are.
                if (filePathList.size() > 0) {
                    String name;
                    String firstFilePath = filePathList.get(0);
                    // The name is the text after the last slash. For example, "/a/b/c.jpg" gives
                    // "c.jpg", and a path with no slash gives an empty name.
                    if (firstFilePath.lastIndexOf("/") == -1) {
                        name = "";
                    } else {
                        name = firstFilePath.substring(firstFilePath.lastIndexOf("/") + 1);
                    }

                    // 更新标题
                    titleView.setText(name);
                    // The count shown is the list's size, not the count argument.
                    countView.setText(filePathList.size() + "个");
                }
            }

            @Override
            public void onLimitExceeded(int total, int limit, int type) {
                Toast.makeText(DefaultReceiveShareActivity.this, "最多只能选择" + limit + "个", Toast.LENGTH_LONG).show();

                finish();   // 关闭分享页面
            }

            @Override
            public void onEmpty() {
                finish();
            }

            // A failure leaves the screen as it is.
            @Override
            public void onFailed(Uri uri, String message) {

            }
        };
    }

    public void initReceiveManager() {
        receiveManager = new IntentParser(this);
    }

    public void bindListeners() {
        // 绑定事件监听器
        confirmButton.setOnClickListener(this);     // 确认按钮点击事件
        dimView.setOnClickListener(this);           // 背景蒙层点击事件

        // 监听分享内容变化
        receiveManager.setCallback(createReceiveCallback());
    }

    public void initViews() {
        previewImage = (ImageView) findViewById(WidgetIds.preview);
        titleView = (TextView) findViewById(WidgetIds.shareTitle);
        countView = (TextView) findViewById(WidgetIds.count);
        confirmButton = (Button) findViewById(WidgetIds.confirm);
        dimView = (ViewGroup) findViewById(WidgetIds.dim);
    }

    /**
     * A hook run before super.onCreate. It is empty here, for subclasses to fill in.
     */
    public void initBeforeCreate() {

    }

    /**
     * requestWindowFeature must come before content is set, and onCreate calls this before
     * setContentView to keep that order.
     */
    public void setupWindow() {
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * For example, ACTION_VIEW with any type is invalid, and ACTION_SEND with a null type is
     * invalid.
     */
    public boolean isInvalidShare(String action, String type) {
        // 分享类型错误
        boolean isInvalidShareAction = !Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action);
        return isInvalidShareAction || type == null;
    }

    public void closeActivity() {
        finish();
    }

    public void handleShareIntent(Intent intent, String action, String type) {
        // isInvalidShare has already filtered out other actions, so the else branch only sees
        // ACTION_SEND_MULTIPLE.
        if (Intent.ACTION_SEND.equals(action)) {
            // 接收单个分享内容
            receiveManager.handleSingleStream(intent, type);
        } else {
            // 接收多个分享内容
            receiveManager.handleMultipleStreams(intent, type);
        }
    }

    // 发布
    public void onConfirm() {
        if (StartupFlags.initialized) {
            UiLogger.logInfo("DefaultReceiveShareActivity", "发布内容: streamUri:" + receiveManager.getUri() + ", sharedType:" + receiveManager.getType()
                    + ", sharedTitle:" + receiveManager.getSubject() + ", sharedText:" + receiveManager.getText() +
                    ", sharedPath:" + receiveManager.getFilePath() + ", filePathList:" + receiveManager.getFilePaths());
        }

        // Confirm closes the page through the back path, the same as a tap on the dim view.
        onBackPressed();
    }

    public void handleIntent() {
        // 获取分享 Intent 数据
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (isInvalidShare(action, type)) {
            closeActivity();
        } else {
            handleShareIntent(intent, action, type);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == WidgetIds.confirm) {
            this.onConfirm();
        } else if (id == WidgetIds.dim) {
            onBackPressed();        // 点击背景蒙层关闭
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initBeforeCreate();
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(getLayoutId());
        initViews();
        initReceiveManager();
        bindListeners();
        handleIntent();     // 处理分享 Intent
    }

}

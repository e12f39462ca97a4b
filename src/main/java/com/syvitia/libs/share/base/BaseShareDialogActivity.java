/*
 * An activity base that shows a grid of share targets over a dimmed background and reports share
 * results through a Facebook share helper. onCreate creates the helper and registers its callback
 * before anything else, then sets the layout and runs the subclass's initData, initViews and
 * setupListeners in that order. A background tap finishes the activity, and a grid tap hands off
 * to the tapped SelectionItem's listener. One Dialog field is shared by the message and loading
 * helpers: each show replaces the previous dialog and each hide dismisses it, and every share
 * outcome hides the loading dialog this way.
 */
package com.syvitia.libs.share.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import java.util.List;

import app.editor.log.AppInfo;
import facebook.share.AttrIds;
import app.editor.share.core.ColorIds;
import facebook.share.FacebookShareHelper;
import facebook.share.StyleIds;
import facebook.share.ViewIds;
import app.editor.share.core.WidgetIds;
import facebook.share.dialog.MessageDialog;
import facebook.share.dialog.SelectionItem;

public abstract class BaseShareDialogActivity extends AppCompatActivity {

    /**
     * Holds the dialog from the most recent show in showOrDismissDialog; a later show dismisses
     * and replaces it, and a hide dismisses it.
     */
    public Dialog dialog;
    public TextView messageView;

    public View backgroundView;
    public View dialogView;
    public GridView shareGrid;
    public FacebookShareHelper shareManager;

    /**
     * Only backgroundView gets this listener (see setupListeners), so the check passes for taps on
     * the dimmed area around the dialog, which close the activity.
     */
    private void onBackgroundClick(View v) {
        int id = v.getId();
        if (id == WidgetIds.background) {
            finish();
        }
    }

    public int getLayoutId() {
        return ViewIds.secondViewId;
    }

    /**
     * Every outcome ends in showLoading(false), which dismisses the current dialog. Cancel also
     * shows a toast, and error shows a toast only when the package named in the check is not
     * installed.
     */
    public FacebookCallback<Sharer.Result> createFacebookCallback() {
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // 分享成功
                showLoading(false);
            }

            @Override
            public void onCancel() {
                // 用户取消分享
                showLoading(false);
                Toast.makeText(BaseShareDialogActivity.this, StyleIds.firstStyleId, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                // 分享发生错误
                if (!AppInfo.isPackageInstalled(BaseShareDialogActivity.this, "com.facebook.katana")) {
                    Toast.makeText(BaseShareDialogActivity.this, StyleIds.secondStyleId, Toast.LENGTH_SHORT).show();
                }
                showLoading(false);
            }
        };
    }

    /**
     * Called after setContentView and before initViews, so subclasses can read savedInstanceState
     * and prepare what getShareItems returns.
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * Read once by initGridView. A null list gives an empty grid because the adapter's getCount
     * returns 0 for it.
     */
    public abstract List<SelectionItem> getShareItems();

    public void initShareManager() {
        // The helper must exist before onActivityResult runs, because that method calls it without
        // a null check; onCreate calls this first for that reason.
        shareManager = new FacebookShareHelper(this);
        this.shareManager.share(createFacebookCallback());
    }

    // 初始化分享GridView
    public void initGridView() {
        this.shareGrid = (GridView) findViewById(WidgetIds.shareGrid);
        final ShareGridAdapter adapter = new ShareGridAdapter(getShareItems());
        shareGrid.setAdapter(adapter);
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the end of the list and null entries, so a tap on either
                // does nothing instead of throwing.
                if (adapter.items != null && position < adapter.items.size()) {
                    SelectionItem item = adapter.items.get(position);
                    if (item != null) {
                        item.notifyListener();
                    }
                }
            }
        });
    }

    // 个性化UI
    public void initViews() {
        dialogView = findViewById(WidgetIds.dialog);
        final TextView title = (TextView) findViewById(WidgetIds.dialogTitle);
        title.getPaint().setFakeBoldText(true);
        final TextView headerText = (TextView) findViewById(WidgetIds.headerText);
        this.backgroundView = findViewById(WidgetIds.background);
        this.backgroundView.setBackgroundColor(getResources().getColor(ColorIds.backgroundColor));
        // mutate() gives this view its own drawable state, so changing the alpha does not affect
        // other users of the same drawable. 120 of 255 is about 47% opacity.
        this.backgroundView.getBackground().mutate().setAlpha(120);             // 设置半透明背景
    }

    public void setupListeners() {
        this.backgroundView.setOnClickListener((v) -> onBackgroundClick(v));
        // The grid is wired here, after initViews has found the views, because the adapter's items
        // come from getShareItems.
        this.initGridView();
    }

    // 显示消息弹窗
    public void showMessageRes(int resId, boolean show) {
        // The string resource is looked up only when showing. On hide, null is passed, and the
        // dismiss branch ignores the message.
        showMessage(show ? getString(resId) : null, show);
    }

    // 显示消息弹窗
    public void showMessage(String msg, boolean show) {
        showDialog(msg, show, true);
    }

    /**
     * Always in-process and with no key listener.
     */
    public void showDialog(String msg, boolean show, boolean cancelable) {
        showOrDismissDialog(msg, cancelable, false, show, null);
    }

    public void showOrDismissDialog(String msg, boolean cancelable, boolean isCrossProcess, boolean show, DialogInterface.OnKeyListener listener) {
        // While the activity is finishing, a show request falls through to the dismiss branch, so
        // no new dialog is attached to a closing window.
        if (show && !isFinishing()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (dialog == null) {
                dialog = new MessageDialog(this);
            }
            // Each show builds a new dialog from the builder, and messageView points into that
            // dialog's content view.
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.inflateContent(ViewIds.thirdViewId);
            dialog = builder.create();
            messageView = (TextView) builder.getContentView().findViewById(WidgetIds.message);
            // A null or empty message leaves whatever text the content layout already has.
            if (!TextUtils.isEmpty(msg)) {
                messageView.setText(msg);
            }
            // cancelable controls only the back key. A touch outside never cancels, whatever the
            // flag says.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(listener);
            if (isCrossProcess) {
                // The system-alert window type lets the dialog sit above other apps' windows.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    // 显示加载弹窗
    public void showLoading(boolean show) {
        // Loading reuses the message dialog with the fixed string resource and cancelable true, so
        // the back key can close it.
        showMessageRes(StyleIds.thirdStyleId, show);
    }

    // Activity 退出后播放动画
    @Override
    public void finish() {
        super.finish();
        // No enter animation (0); the exit animation comes from the resource.
        overridePendingTransition(0, AttrIds.secondaryAttr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share helper can finish its flow and call the callback.
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initShareManager();     // 初始化 Facebook分享
        // The helper and its callback are set up before super.onCreate, so they exist before the
        // layout and subclass setup run.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initData(savedInstanceState);
        this.initViews();
        this.setupListeners();
    }

    // 出现分享弹窗时播放动画
    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible again, so the slide-in and fade
        // replay each time.
        dialogView.setVisibility(View.VISIBLE);
        dialogView.startAnimation(AnimationUtils.loadAnimation(this, AttrIds.tertiaryAttr));
        Animation fadeIn = AnimationUtils.loadAnimation(this, AttrIds.primaryAttr);
        // fillAfter keeps the background at the fade's end state after the animation finishes.
        fadeIn.setFillAfter(true);
        this.backgroundView.startAnimation(fadeIn);
    }

    public class ShareGridAdapter extends BaseAdapter {
        public List<SelectionItem> items;

        public ShareGridAdapter(List<SelectionItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? 0 : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the item's getWidth value.
            return items.get(position).getWidth();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(ViewIds.fourthViewId, parent, false);
            ImageView imageView = (ImageView) contentView.findViewById(WidgetIds.icon);
            TextView textView = (TextView) contentView.findViewById(WidgetIds.label);

            SelectionItem item = items.get(position);
            // The icon resource comes from getHeight, and the label from getIndex.
            imageView.setImageResource(item.getHeight());
            textView.setText(item.getIndex());

            return contentView;
        }
    }
}

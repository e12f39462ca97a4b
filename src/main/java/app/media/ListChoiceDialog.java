/*
 * Shows a titled list of choices in a dialog sized to 90 percent of the screen width, with an
 * optional cancel button. Choosing a row cancels the dialog and reports its position to
 * cancelListener; the cancel button cancels it and calls itemListener. Whether the button is
 * hidden also decides the dialog style, the title padding and whether the window sits centered or
 * at the bottom.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;

import app.editor.log.DisplayUtil;

/**
 * 带列表的对话框 包括取消按钮
 */
public class ListChoiceDialog extends Dialog {
    public DialogInterface.OnClickListener cancelListener;
    public CharSequence[] items;
    public String title;
    public boolean hideCancelButton = false;

    public ListChoiceDialog(Context paramContext, String title, CharSequence[] items, DialogInterface.OnClickListener cancelListener) {
        this(paramContext, title, items, cancelListener, false);
    }

    public ListChoiceDialog(Context paramContext, String title, CharSequence[] items, DialogInterface.OnClickListener cancelListener, boolean hideCancelButton) {
        // The hideCancelButton flag picks the dialog theme as well as the button's visibility.
        super(paramContext, hideCancelButton ? R.style.selectDialog : R.style.listviewDialog);
        this.setCanceledOnTouchOutside(true);

        this.cancelListener = cancelListener;
        this.items = items;
        this.title = title;
        this.hideCancelButton = hideCancelButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View root = LayoutInflater.from(this.getContext()).inflate(R.layout.alert_listview_dialog, null);
        // A very large minimum width makes the content stretch to whatever width the window is
        // given below.
        root.setMinimumWidth(10000);

        TextView tvTitle = (TextView) EditorUtils.findView(root, R.id.tvTitle);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        ListView lvContent = (ListView) EditorUtils.findView(root, R.id.lvContent);
        lvContent.setAdapter(new ArrayAdapter<CharSequence>(this.getContext(), R.layout.alert_listview_dialog_item, items));
        // Without cancelListener the rows show but do nothing when tapped.
        if (cancelListener != null) {
            lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListChoiceDialog.this.cancel();
                    cancelListener.onClick(ListChoiceDialog.this, position);
                }
            });
        }
        lvContent.setFooterDividersEnabled(false);

        LinearLayout.LayoutParams lvContentLayoutParams = (LinearLayout.LayoutParams) lvContent.getLayoutParams();
        int dividerHeightPx = DisplayUtil.dpToPx(1.0F);
        int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.alert_listview_dialog_item_height);
        // Each row takes its height plus one divider, minus the trailing divider; three 48 px rows
        // with 3 px dividers give 51 * 3 - 3 = 150 px.
        lvContentLayoutParams.height = (itemHeight + dividerHeightPx) * lvContent.getCount() - dividerHeightPx;

        Button btnAlertCancel = (Button) EditorUtils.findView(root, R.id.btnAlertCancel);
        if (hideCancelButton) {
            btnAlertCancel.setVisibility(View.GONE);
        }
        btnAlertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListChoiceDialog.this.cancel();
                // itemListener is set directly by the caller and may be null; it runs after the
                // dialog is cancelled.
                if (itemListener != null) {
                    itemListener.cancel();
                }
            }
        });

        if (hideCancelButton) {
            tvTitle = (TextView) EditorUtils.findView(root, R.id.tvTitle);
            tvTitle.setPadding(10, 10, 10, 10);
        }

        this.setContentView(root);

        //重设对话框的宽度
        android.view.Window activityWindow = getWindow();
        DisplayMetrics metrics = CoreUtils.getDisplayMetrics2();

        WindowManager.LayoutParams layoutParams = activityWindow.getAttributes();
        // 类型强转注意精度损失
        layoutParams.width = (int) (metrics.widthPixels * 0.9);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Anchored at the bottom when the cancel button shows, vertically centered otherwise.
        layoutParams.gravity = hideCancelButton ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
        activityWindow.setAttributes(layoutParams);
    }

    public DialogToastUtils.Cancellable itemListener;

}

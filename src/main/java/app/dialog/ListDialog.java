/*
 * A popup list of strings with one highlighted entry, backed by a RecyclerView. Items and the
 * selected index can be set before or after onCreate: setItems stores them and hands them to the
 * adapter once onCreate has created it. A row click dismisses the dialog, moves the highlight and
 * reports the index and text to the registered listener. showAnchoredTo shows the dialog and then
 * places its window at the anchor view's left edge and a given y.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.AppDialog;
import app.ui.IdRes2;
import app.ui.LayoutRes2;
import app.ui.StringIds;

import com.cylerix.framework.adapter.DefaultRecyclerViewHolder;

/**
 * 文字列挙ダイアログ。
 */
public class ListDialog extends AppDialog {

    /**
     * Receives the clicked row's position and its string.
     */
    public interface ItemClickListener {
        void onItemSelected(int index, String value);
    }

    /**
     * Returns null for an Activity that is finishing or destroyed, so callers must check the
     * result. Any other Context gives a new dialog.
     */
    public static ListDialog create(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }

        return new ListDialog(context);
    }

    /** 全項目 */
    public String[] items;
    /** 選択項目のインデクス */
    public int selectedIndex;
    /** RecyclerView adapter */
    public ItemAdapter adapter;
    /** 項目選択された時のリスナ */
    public ItemClickListener itemClickListener;

    public ListDialog(Context context) {
        super(context, StringIds.listTheme);
    }

    /**
     * 項目とカレント選択インデクスを設定します。
     *
     * @param items         全項目
     * @param selectedIndex 選択項目のインデクス
     */
    public void setItems(String[] items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        // Before onCreate the adapter is null, and the stored values are applied in onCreate
        // instead.
        if (this.adapter == null) {
            return;
        }
        this.adapter.setData(items, selectedIndex);
    }

    /**
     * 項目が選択された時の通知をセットします。
     *
     * @param itemClickListener リスナ
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Layout is set after super.show(). With TOP|LEFT gravity, x and y are offsets from the
     * top-left corner. x takes the view's left edge in screen coordinates. width is in
     * pixels and height wraps the content.
     */
    public void showAnchoredTo(View view, int width, int y) {
        super.show();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Only x comes from the anchor view; y is used as the caller gave it.
        lp.x = location[0];
        lp.y = y;
        int border = 0;
        // Zero decor padding leaves no inset between the window edge and the list.
        window.getDecorView().setPadding(border, border, border, border);
        window.setAttributes(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.listLayout);

        RecyclerView recyclerView = findViewById(IdRes2.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter is assigned to the field here, which is what lets later setItems calls reach
        // it.
        recyclerView.setAdapter(adapter = new ItemAdapter());
        if (items != null) {
            adapter.setData(items, selectedIndex);
        }
    }

    /**
     * This adapter is an inner class with its own items and selectedIndex fields, and its clicks
     * use the outer dialog's dismiss and itemClickListener. A row click changes only this
     * adapter's selectedIndex, not ListDialog.selectedIndex.
     */
    public class ItemAdapter extends RecyclerView.Adapter<DefaultRecyclerViewHolder> {

        /** 表示項目 */
        public String[] items;
        /** 選択項目のインデクス */
        public int selectedIndex;

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public void onBindViewHolder(@NonNull DefaultRecyclerViewHolder holder, int position) {
            final TextView textView = holder.itemView.findViewById(IdRes2.itemText);
            textView.setText(items[position]);
            // Only the row whose position equals selectedIndex is marked selected; an index
            // outside 0 to count-1 highlights none.
            textView.setSelected(position == selectedIndex);
            // position is captured when the row is bound. notifyDataSetChanged rebinds all rows,
            // so the click handlers get fresh positions.
            textView.setOnClickListener(v -> onItemClick(position, v));
        }

        @NonNull
        @Override
        public DefaultRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DefaultRecyclerViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.itemLayout, parent, false));
        }

        public void setData(String[] items, int itemIndex) {
            this.selectedIndex = itemIndex;
            this.items = items;
            notifyDataSetChanged();
        }

        private void onItemClick(int position, View view) {
            // The dialog is dismissed first; then the highlight is updated and the listener gets
            // the text from this adapter's array.
            dismiss();

            selectedIndex = position;
            notifyDataSetChanged();

            if (itemClickListener != null) {
                itemClickListener.onItemSelected(position, items[position]);
            }
        }
    }

}

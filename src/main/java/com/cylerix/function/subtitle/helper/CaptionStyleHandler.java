/*
 * Runs a two-tab caption panel in which a radio group switches between a grid of bubble styles and
 * a grid of funny words, each a 4-column RecyclerView with its own adapter. A click in either grid
 * records a key in styleIndex or funnyIndex and forwards the item to CaptionStyleListener. Those
 * keys are turned back into adapter positions whenever data is loaded, the tab changes or the
 * current position is asked for. menuMode records the visible tab. The constructor ends by calling
 * onInitialized and then onRefresh, so the listener can load data from there once both adapters
 * exist.
 */
package com.cylerix.function.subtitle.helper;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.core.parser.models.CaptionStyleInfo;
import com.cylerix.function.subtitle.adapter.TextFunnyWordDataAdapter;
import com.cylerix.function.subtitle.adapter.TextStyleDataAdapter;
import com.cylerix.model.FlowerTextInfo;
import com.cylerix.view.CircularProgressView;

import java.util.ArrayList;
import java.util.List;

import app.editor.host.ItemListener;
import app.media.EditorUtils;

public class CaptionStyleHandler {

    public Context context;
    public View rootView;
    public CaptionStyleListener listener;

    public RadioGroup menuGroup;
    public RadioButton bubbleButton, funnyWordButton;

    public RecyclerView funnyWordRecycler;
    public TextFunnyWordDataAdapter funnyWordAdapter;

    public RecyclerView styleRecycler;
    public TextStyleDataAdapter styleAdapter;

    public int menuMode = 1;//0:BUBBLE,1:FUNNYWORD
    /**
     * Holds a key, not a position: getPositionById turns it into a row of styleAdapter. It is set
     * from a clicked style's textColor, from setStyleIndex or setIndexes, and reset to 0 by
     * selectStyleAt.
     */
    public int styleIndex = 0;
    /**
     * Holds a FlowerTextInfo id, which findPositionById turns into a row of funnyWordAdapter.
     */
    public int funnyIndex = 0;

    public CaptionStyleHandler(Context context, View rootView, CaptionStyleListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;

        // Menu group selection listener
        menuGroup = rootView.findViewById(R.id.rg_menu);
        bubbleButton = rootView.findViewById(R.id.btn_bubble);
        funnyWordButton = rootView.findViewById(R.id.btn_funnyword);
        // The button is checked before the change listener is attached, so onMenuChanged does not
        // run here. The starting state comes from this check plus hiding styleRecycler below.
        funnyWordButton.setChecked(true);
        menuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onMenuChanged(checkedId);
            }
        });

        // Funny word list
        funnyWordRecycler = rootView.findViewById(R.id.rv_funnyworddata);
        funnyWordRecycler.setLayoutManager(new GridLayoutManager(context,4));
        funnyWordAdapter = new TextFunnyWordDataAdapter(context);
        funnyWordAdapter.setListener(new ItemListener() {
            @Override
            public void onItemSelected(int position) {

            }

            @Override
            public boolean isItemValid(int position) {
                return false;
            }

            @Override
            public void onItemAdded(Object obj) {

            }

            @Override
            public void onItemChanged(int position, Object obj) {
                // The id is recorded only when a listener exists; with no listener a click leaves
                // funnyIndex unchanged.
                if (CaptionStyleHandler.this.listener != null) {
                    funnyIndex = ((FlowerTextInfo) obj).getId();
                    CaptionStyleHandler.this.listener.onFunnyWordClicked(position, obj);
                }
            }
        });
        funnyWordRecycler.setAdapter(funnyWordAdapter);

        // Style list
        styleRecycler = rootView.findViewById(R.id.rv_data);
        styleRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        styleAdapter = new TextStyleDataAdapter(context);
        styleAdapter.setListener(new ItemListener() {
            @Override
            public void onItemSelected(int position) {

            }

            @Override
            public boolean isItemValid(int position) {
                return false;
            }

            @Override
            public void onItemAdded(Object obj) {

            }

            @Override
            public void onItemChanged(int position, Object obj) {
                if (CaptionStyleHandler.this.listener != null) {
                    // The clicked style's textColor becomes the key that getPositionById later
                    // receives when the bubble selection is restored.
                    styleIndex = ((CaptionStyleInfo) obj).textColor;
                    CaptionStyleHandler.this.listener.onStyleClicked(position, obj);
                }
            }
        });
        styleRecycler.setAdapter(styleAdapter);
        // The style grid is hidden because the panel opens on the funny-word tab (menuMode 1).
        styleRecycler.setVisibility(View.GONE);

        // This runs last, so the listener callbacks already find both recyclers and adapters set
        // up.
        notifyHandlerReady();
    }

    /*获取花字数据源*/
    public ArrayList<FlowerTextInfo> getFunnyWords() {
        return funnyWordAdapter.getItems();
    }

    /*获取气泡字体自定义数据源*/
    public ArrayList<CaptionStyleInfo> getStyles() {
        return styleAdapter.getStyles();
    }

    /*获取气泡当前选中项*/
    public int getStylePosition() {
        return styleAdapter.getPositionById(styleIndex);
    }

    public int getMenuType() {
        return menuMode;
    }

    public int getFunnyPosition() {
        return funnyWordAdapter.findPositionById(funnyIndex);
    }

    public final void notifyHandlerReady() {
        if (listener != null) {
            listener.onInitialized();
            listener.onRefresh();
        }
    }

    /**
     * Callers must pass an ArrayList, because of the cast below. After loading, the remembered
     * funnyIndex is mapped back to a row, which is selected and scrolled into view.
     */
    public void setFunnyWords(List<? extends FlowerTextInfo> funnies, boolean itemSelectable) {
        funnyWordAdapter.setData((ArrayList<FlowerTextInfo>) funnies, 0, itemSelectable);
        funnyWordAdapter.setSelectedPosition(funnyWordAdapter.findPositionById(funnyIndex));
        if (funnyWordRecycler != null) {
            funnyWordRecycler.scrollToPosition(funnyWordAdapter.getSelectedPosition());
        }
    }

    /**
     * This matches setFunnyWords: it loads the styles, reselects the row for styleIndex and
     * scrolls to it. The list must be an ArrayList because of the cast.
     */
    public void setStyles(List<? extends CaptionStyleInfo> styles, boolean itemSelectable) {
        styleAdapter.updateData((ArrayList<CaptionStyleInfo>) styles, 0, itemSelectable);
        styleAdapter.setSelectedPosition(styleAdapter.getPositionById(styleIndex));
        if (styleRecycler != null) {
            styleRecycler.scrollToPosition(styleAdapter.getSelectedPosition());
        }
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    /**
     * Both keys are stored without touching the adapters. They take effect on the next setStyles,
     * setFunnyWords, tab switch or position query.
     */
    public void setIndexes(int showType, int position) {
        styleIndex = showType;
        funnyIndex = position;
    }

    /**
     * This selects by row and resets funnyIndex to 0. A later tab switch or setFunnyWords
     * therefore selects the row for id 0, not this location.
     */
    public void selectFunnyWordAt(int location) {
        if (funnyWordAdapter != null) {
            funnyWordAdapter.setSelectedPosition(location);
            funnyIndex = 0;
        }
    }

    public void selectStyleAt(int location) {
        if (styleAdapter != null) {
            styleAdapter.setSelectedPosition(location);
            styleIndex = 0;
        }
    }

    /**
     * Reports the selected row of the visible tab. For example, menuMode 0 resolves styleIndex
     * through getStylePosition.
     */
    public int getCurrentPosition() {
        if (menuMode == 0/*BUBBLE*/) {
            return getStylePosition();
        } else {
            return getFunnyPosition();
        }
    }

    /**
     * Resets both tabs, then shows only the one that matches checkedId and reselects its stored
     * key. If the id matches neither button, both lists stay hidden and menuMode keeps its old
     * value.
     */
    public void onMenuChanged(int checkedId) {
        bubbleButton.setChecked(false);
        funnyWordButton.setChecked(false);
        styleRecycler.setVisibility(View.GONE);
        funnyWordRecycler.setVisibility(View.GONE);
        bubbleButton.setCompoundDrawables(null, null, null, null);
        funnyWordButton.setCompoundDrawables(null, null, null, null);

        if (checkedId == R.id.btn_bubble) {
            menuMode = 0/*BUBBLE*/;
            bubbleButton.setChecked(true);
            styleRecycler.setVisibility(View.VISIBLE);
            styleAdapter.setSelectedPosition(styleAdapter.getPositionById(styleIndex));
            if (styleRecycler != null) {
                styleRecycler.scrollToPosition(styleAdapter.getSelectedPosition());
            }
        } else if (checkedId == R.id.btn_funnyword) {
            menuMode = 1/*FUNNYWORD*/;
            funnyWordButton.setChecked(true);
            funnyWordRecycler.setVisibility(View.VISIBLE);
            funnyWordAdapter.setSelectedPosition(funnyWordAdapter.findPositionById(funnyIndex));
            if (funnyWordRecycler != null) {
                funnyWordRecycler.scrollToPosition(funnyWordAdapter.getSelectedPosition());
            }
        }

        // The listener is told even when checkedId matched neither button.
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Pads each item by spacing on all four sides, so neighbouring items end up 2*spacing apart.
     * spacing starts at 0.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }

    /**
     * A download starts only for a row whose view is laid out now. For an off-screen position
     * findViewByPosition returns null and nothing happens.
     */
    public void updateProgress(int position) {
        if (styleRecycler.getLayoutManager() != null) {
            View itemView = styleRecycler.getLayoutManager().findViewByPosition(position);
            if (itemView != null) {
                styleAdapter.startDownload(position,
                        (CircularProgressView) EditorUtils.findView(itemView, R.id.view_progress),
                        EditorUtils.findView(itemView, R.id.ivDown)
                );
            }
        }
    }

    public interface CaptionStyleListener {

        void onInitialized();

        void onRefresh();

        void onFunnyWordClicked(int position, Object item);

        void onStyleClicked(int position, Object item);

        void onSelectionChanged();
    }

    /**
     * Scrolls to the row, selects it and returns its item. This does not update styleIndex, and it
     * returns null only when styleAdapter is null.
     */
    public CaptionStyleInfo selectStyle(int position) {
        if (styleRecycler != null) {
            styleRecycler.scrollToPosition(position);
        }
        if (styleAdapter != null) {
            styleAdapter.setSelectedPosition(position);
            return styleAdapter.getItem(position);
        }
        return null;
    }

    /**
     * Works like selectStyle for the funny-word grid and leaves funnyIndex unchanged.
     */
    public FlowerTextInfo selectFunnyWord(int position) {
        if (funnyWordRecycler != null) {
            funnyWordRecycler.scrollToPosition(position);
        }
        if (funnyWordAdapter != null) {
            funnyWordAdapter.setSelectedPosition(position);
            return funnyWordAdapter.getItem(position);
        }
        return null;
    }
}

/*
 * Drives a caption-style panel in which a radio group switches between two 4-column grids: bubble
 * styles and "funny word" text styles. Each grid's adapter reports clicks, and the click records
 * the item's id before it is passed to CaptionMenuListener. The stored ids let the code highlight
 * and scroll to the same item again after a list is replaced or the menu is switched. The
 * constructor binds every view, the adapters and the visibility before it notifies the listener.
 * Later calls read those views and adapters.
 */
package com.pelvovik.fragment.subtitle.helper;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.adapter.TextFunnyWordDataAdapter;
import com.pelvovik.fragment.subtitle.adapter.TextStyleDataAdapter;
import com.pelvovik.model.FlowerTextInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.CircularProgressView;

import app.common.listener.AdapterItemListener;
import app.common.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CaptionStyleHandler {

    /**
     * Callbacks to the owner. Each click callback receives the clicked adapter position and data
     * object.
     */
    public interface CaptionMenuListener {
        void onMenuChanged();

        void onStylesBound();

        void onFunnyWordsBound();

        void onStyleItemClick(int position, Object styleInfo);

        void onFunnyWordItemClick(int position, Object item);
    }

    public CaptionMenuListener listener;

    public Context context;
    public View rootView;
    public RadioGroup menuGroup;
    public RadioButton bubbleButton;
    public RadioButton funnyWordButton;
    public RecyclerView styleRecycler;
    public RecyclerView funnyWordRecycler;
    public TextStyleDataAdapter styleAdapter;
    public TextFunnyWordDataAdapter funnyWordAdapter;

    /**
     * These ids are matched against list items to restore the highlight. The reset methods set
     * them to 0.
     */
    public int styleId = 0;
    public int funnyWordId = 0;
    public int menuType = 1;//0气泡，1花字

    public CaptionStyleHandler(Context context, View rootView, CaptionMenuListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;

        menuGroup = rootView.findViewById(R.id.rg_menu);
        bubbleButton = rootView.findViewById(R.id.btn_bubble);
        funnyWordButton = rootView.findViewById(R.id.btn_funnyword);
        // The button is checked before the group's listener is attached, so onMenuChecked is not
        // run during construction. If it ran here, it would touch styleRecycler, which is still
        // unset.
        funnyWordButton.setChecked(true);
        menuGroup.setOnCheckedChangeListener((group, checkedId) -> onMenuChecked(checkedId));
        funnyWordRecycler = rootView.findViewById(R.id.rv_funnyworddata);

        funnyWordRecycler.setLayoutManager(new GridLayoutManager(CaptionStyleHandler.this.context, 4));
        funnyWordAdapter = new TextFunnyWordDataAdapter(CaptionStyleHandler.this.context);
        funnyWordAdapter.setItemListener(new AdapterItemListener() {
            @Override
            public void onItemClick(int position, Object data) {
                if (CaptionStyleHandler.this.listener != null) {
                    // The id is stored before forwarding, so the listener sees the updated value
                    // when it reads funnyWordId.
                    funnyWordId = ((FlowerTextInfo) data).getId();
                    CaptionStyleHandler.this.listener.onFunnyWordItemClick(position, data);
                }
            }

            @Override
            public void onItemClickVip(Object item) {
            }

            @Override
            public void onClickDown(int position) {
            }

            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }
        });
        funnyWordRecycler.setAdapter(funnyWordAdapter);

        // Setup styleRecycler
        styleRecycler = rootView.findViewById(R.id.rv_data);
        styleRecycler.setLayoutManager(new GridLayoutManager(CaptionStyleHandler.this.context, 4));
        styleAdapter = new TextStyleDataAdapter(CaptionStyleHandler.this.context);
        styleAdapter.setItemListener(new AdapterItemListener() {
            @Override
            public void onItemClick(int position, Object data) {
                if (CaptionStyleHandler.this.listener != null) {
                    // Bubble styles are matched on pid, and findPositionByPid is used the same way
                    // later.
                    styleId = ((StyleInfo) data).pid;
                    CaptionStyleHandler.this.listener.onStyleItemClick(position, data);
                }
            }

            @Override
            public void onItemClickVip(Object item) {
            }

            @Override
            public void onClickDown(int position) {
            }

            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }
        });
        styleRecycler.setAdapter(styleAdapter);
        // Only the funny-word grid starts visible, which matches the starting menuType of 1.
        styleRecycler.setVisibility(View.GONE);
        // Runs last, so the listener is notified only after both grids have their layout managers
        // and adapters.
        dispatchReady();
    }

    public ArrayList<StyleInfo> getStyleData() {
        return styleAdapter.getStyles();
    }

    public ArrayList<FlowerTextInfo> getFunnyWordData() {
        return funnyWordAdapter.getWordList();
    }

    public int getMenuType() {
        return menuType;
    }

    /**
     * Sends the two bound callbacks in a fixed order: styles first, then funny words. It does
     * nothing when no listener is set.
     */
    public final void dispatchReady() {
        if (listener != null) {
            listener.onStylesBound();
            listener.onFunnyWordsBound();
        }
    }

    /**
     * Scrolls to the position, highlights it, and returns the adapter's item there. It returns
     * null only when the adapter is absent.
     */
    public FlowerTextInfo selectFunnyWord(int position) {
        if (funnyWordRecycler != null) {
            funnyWordRecycler.scrollToPosition(position);
        }
        if (funnyWordAdapter != null) {
            funnyWordAdapter.setSelectedPosition10(position);
            return funnyWordAdapter.getItem(position);
        }
        return null;
    }

    public StyleInfo selectStyle(int position) {
        if (styleRecycler != null) {
            styleRecycler.scrollToPosition(position);
        }
        if (styleAdapter != null) {
            styleAdapter.setSelectedPosition11(position);
            return styleAdapter.getStyleAt(position);
        }
        return null;
    }

    /**
     * Only rows that are currently laid out are updated. For a position scrolled off screen,
     * findViewByPosition returns null and no download is started.
     */
    public void updateDownloadProgress(int position) {
        if (styleRecycler.getLayoutManager() == null) return;

        View viewByPosition = styleRecycler.getLayoutManager().findViewByPosition(position);
        if (viewByPosition != null) {
            styleAdapter.startDownload(position, (CircularProgressView) TimeUtils.findView(viewByPosition, R.id.ttf_pbar),
                    TimeUtils.findView(viewByPosition, R.id.flDown));
        }
    }

    /**
     * Highlights the given position but clears funnyWordId to 0. A later list update or menu
     * switch therefore looks up id 0 instead of this position.
     */
    public void resetFunnyWordSelection(int position) {
        if (funnyWordAdapter != null) {
            funnyWordAdapter.setSelectedPosition10(position);
            funnyWordId = 0;
        }
    }

    public void resetStyleSelection(int position) {
        if (styleAdapter != null) {
            styleAdapter.setSelectedPosition11(position);
            styleId = 0;
        }
    }

    /**
     * Only stores the ids. The highlights change on the next setFunnyWordList, setStyleList or
     * onMenuChecked.
     */
    public void setSelectedIds(int styleId, int funnyWordId) {
        this.styleId = styleId;
        this.funnyWordId = funnyWordId;
    }

    /**
     * The list is cast to ArrayList, so the caller must pass one or the cast fails. The highlight
     * is then restored from funnyWordId. For example, if id 12 sits at index 3, index 3 is
     * selected and scrolled into view.
     */
    public void setFunnyWordList(List<? extends FlowerTextInfo> data, boolean scrollToSelected) {
        funnyWordAdapter.setData((ArrayList<FlowerTextInfo>) data, 0, scrollToSelected);
        funnyWordAdapter.setSelectedPosition10(funnyWordAdapter.findPositionById(funnyWordId));
        if (funnyWordRecycler != null) {
            funnyWordRecycler.scrollToPosition(funnyWordAdapter.getSelectedPosition());
        }
    }

    /**
     * This is the style counterpart of setFunnyWordList. It needs an ArrayList and restores the
     * highlight from styleId through the pid lookup.
     */
    public void setStyleList(List<? extends StyleInfo> data, boolean scrollToSelected) {
        styleAdapter.updateStyles((ArrayList<StyleInfo>) data, 0, scrollToSelected);
        styleAdapter.setSelectedPosition11(styleAdapter.findPositionByPid(styleId));
        if (styleRecycler != null) {
            styleRecycler.scrollToPosition(styleAdapter.getSelectedPosition());
        }
    }

    /**
     * Clears both buttons, both grids and both compound drawables first, then enables only the
     * chosen side and sets menuType. For an id that matches neither button, both grids stay hidden
     * and menuType keeps its old value, but the listener is still notified.
     */
    public void onMenuChecked(int checkedId) {
        // Reset highlight
        bubbleButton.setChecked(false);
        funnyWordButton.setChecked(false);
        styleRecycler.setVisibility(View.GONE);
        funnyWordRecycler.setVisibility(View.GONE);
        bubbleButton.setCompoundDrawables(null, null, null, null);
        funnyWordButton.setCompoundDrawables(null, null, null, null);

        if (checkedId == R.id.btn_bubble) {
            menuType = 0;
            bubbleButton.setChecked(true);
            styleRecycler.setVisibility(View.VISIBLE);

            // The highlight is restored from the stored id, so a selection made before switching
            // away comes back.
            styleAdapter.setSelectedPosition11(styleAdapter.findPositionByPid(styleId));
            if (styleRecycler != null) {
                styleRecycler.scrollToPosition(styleAdapter.getSelectedPosition());
            }
        } else if (checkedId == R.id.btn_funnyword) {
            menuType = 1;
            funnyWordButton.setChecked(true);
            funnyWordRecycler.setVisibility(View.VISIBLE);
            funnyWordAdapter.setSelectedPosition10(funnyWordAdapter.findPositionById(funnyWordId));
            if (funnyWordRecycler != null) {
                funnyWordRecycler.scrollToPosition(funnyWordAdapter.getSelectedPosition());
            }
        }

        if (listener != null) {
            listener.onMenuChanged();
        }
    }
    
    /**
     * Applies the same spacing to all four sides of every item. Neighbours are therefore 2 ×
     * spacing apart, so spacing 8 gives a 16 gap between items and 8 at the outer edges.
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
    
}

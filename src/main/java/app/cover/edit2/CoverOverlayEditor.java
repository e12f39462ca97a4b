/*
 * Manages the overlay layer of a cover editor: text subtitles, freehand doodles and image stickers
 * drawn over a cover described by a CoverEditState. The constructor finds the views under rootView
 * and wires their listeners. showEditor sizes the subtitle and sticker views to a rect and loads
 * existing content from the state. The menu methods switch among the text, doodle and sticker
 * panels, and finishEdit either writes subtitles, doodles and stickers back into the state or asks
 * before discarding changes. Subtitle editing shares selectedSubtitle and editIndex, while a
 * global layout listener watches for the soft keyboard so it can place the edit frame above it and
 * save when it closes.
 */
package app.cover.edit2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.function.cover.adapter.ImageAdapter;
import com.cylerix.function.cover.model.CoverStickerInfo;
import com.cylerix.function.cover.model.CoverSubtitleInfo;
import com.cylerix.function.cover.view.StickerView;
import com.cylerix.function.cover.view.SubtitleView;
import com.cylerix.model.IStyle;
import com.cylerix.view.ColorDragScrollView;
import com.cylerix.view.ColorDragView;
import com.cylerix.view.ColorPicker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.cover.edit.CoverEditState;
import app.editor.host.ItemListener;
import app.editor.log.KeyboardUtils;
import app.media.DialogToastUtils;

public class CoverOverlayEditor {
    private View rootView;
    private Context context;
    /**
     * Shared edit state: it supplies the width, height and crop rect used to place new items and
     * the content loaded in showEditor, and it receives subtitles, doodles and stickers in
     * finishEdit.
     */
    private CoverEditState editData;
    private SubtitleView subtitleView;
    private StickerView stickerView;
    private LinearLayout editFrame;
    private TextView subtitleText;
    private EditText subtitleEditText;
    /**
     * Holds -1 while a new subtitle is typed; onRemove sets it to the SubtitleView position of an
     * existing subtitle being re-edited, and resetEditState puts it back to -1.
     */
    private int editIndex = -1;
    /**
     * Tracks whether showDoodleMenu last opened the doodle menu, so onDown and onUp hide it only
     * during a touch on the subtitle view and bring it back afterwards.
     */
    private boolean doodleVisible = false;
    /**
     * Edge flag for onKeyboardVisibilityChanged: the frame moves once per keyboard opening and the
     * save runs once per closing, not on every layout pass.
     */
    private boolean keyboardHidden = true;
    private Rect visibleRect = new Rect();
    private View contentView;
    /**
     * Non-null only between registerKeyboardListener and the next resetEditState; the null check
     * there keeps removal from running twice.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private CoverSubtitleInfo selectedSubtitle;
    private ColorDragScrollView doodleColorView;
    private SeekBar alphaSeekBar;
    private TextView alphaText;
    private SeekBar widthSeekBar;
    private ImageView eraserButton;
    /**
     * Set only by showEditor, as a copy of the rect it receives.
     */
    private RectF editRect;
    private RecyclerView stickerList;
    private ImageAdapter stickerAdapter;
    private ArrayList<IStyle> stickerStyles = new ArrayList<>();
    private EditCallback callback;

    public interface EditCallback {
        void onCancelled();

        void onConfirmed();
    }

    public CoverOverlayEditor(Context context, View rootView, CoverEditState editState) {
        this.rootView = rootView;
        this.context = context;
        editData = editState;
        // The cast makes an Activity a precondition, and any other Context throws
        // ClassCastException here. The window content frame is used later to measure the keyboard.
        contentView = ((Activity) context).findViewById(android.R.id.content);
        contentView.getGlobalVisibleRect(visibleRect);
        // initViews needs rootView already stored, because every findView call reads it.
        initViews();
    }

    /**
     * 初始化贴纸列表
     */
    private void initStickerList() {
        stickerList = findView(R.id.rv_sticker);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(layoutManager);
        stickerAdapter = new ImageAdapter(context);
        stickerAdapter.setListener(new ItemListener<IStyle>() {
            @Override
            public boolean isItemValid(int position) {
                return false;
            }

            @Override
            public void onItemChanged(int position, IStyle item) {
                stickerAdapter.clearSelection();
                // The toast is shown when the item is null or the sticker view already holds 80
                // or more stickers. The selection is cleared first, so a rejected tap leaves
                // nothing highlighted.
                if (item == null || stickerView.getStickerList().size() >= 80) {
                    Toast.makeText(context, "Sticker max 80", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap bitmap = null;
                try {
                    InputStream inputStream = context.getAssets().open(item.getAssetFile().substring(9));
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed open or decode leaves bitmap null, and the tap then adds nothing and
                // shows no message.
                if (bitmap != null && !bitmap.isRecycled()) {
                    CoverStickerInfo stickerInfo = new CoverStickerInfo(bitmap, editData.getWidth(), editData.getHeight());
                    RectF rectF = editData.getCropRect();
                    // A center on or outside the crop rect's left or right edge moves to the
                    // rect's center. For example, with a crop from x=100 to x=500, a center at 50
                    // becomes 300 and 250 is kept. The y check below works the same way.
                    if (stickerInfo.getCenterX() <= rectF.left || stickerInfo.getCenterX() >= rectF.right) {
                        stickerInfo.setCenterX(rectF.centerX());
                    }
                    if (stickerInfo.getCenterY() <= rectF.top || stickerInfo.getCenterY() >= rectF.bottom) {
                        stickerInfo.setCenterY(rectF.centerY());
                    }
                    stickerView.addSticker(stickerInfo);
                }
            }

            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public void onItemAdded(IStyle item) {
            }
        });
        stickerList.setAdapter(stickerAdapter);
        // The list is filled after the adapter is attached, through updateItems.
        loadStickerStyles();
    }

    private IStyle buildStickerStyle(String stickerPath) {
        return new IStyle("asset:///" + stickerPath, "file:///android_asset/" + stickerPath);
    }

    /**
     * 初始化字幕相关视图
     */
    private void initSubtitleViews() {
        subtitleText = findView(R.id.edit_subtitle);
        subtitleEditText = findView(R.id.subtitle_et);
        editFrame = findView(R.id.rl_edit_frame);
        // subtitleText is the live preview. Each keystroke is mirrored into it, and saveSubtitle
        // later reads its color and typeface.
        subtitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                subtitleText.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSubtitleEdit();
            }
        });
        findView(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSubtitle();
            }
        });
        // Both the confirm button and the save button run the same save.
        findView(R.id.subtitle_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSubtitle();
            }
        });
        findView(R.id.ivClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtitleEditText.setText("");
            }
        });
        findView(R.id.btn_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips bold and keeps italic: bold italic becomes italic, bold becomes normal,
                // italic becomes style 3 (Typeface.BOLD_ITALIC), and plain becomes bold. A null
                // typeface counts as plain.
                Typeface tf = subtitleText.getTypeface();
                if (tf == null) {
                    tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                } else {
                    if (tf.isBold()) {
                        if (tf.isItalic()) {
                            tf = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                        } else {
                            tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                        }
                    } else {
                        if (tf.isItalic()) {
                            tf = Typeface.create(Typeface.DEFAULT, 3);
                        } else {
                            tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                        }
                    }
                }
                subtitleText.setTypeface(tf);
            }
        });
        findView(R.id.btn_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the bold toggle that flips italic and keeps bold: bold italic becomes
                // bold, bold becomes style 3, italic becomes normal, and plain becomes italic.
                Typeface tf = subtitleText.getTypeface();
                if (tf == null) {
                    tf = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                } else {
                    if (tf.isBold()) {
                        if (tf.isItalic()) {
                            tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                        } else {
                            tf = Typeface.create(Typeface.DEFAULT, 3);
                        }
                    } else {
                        if (tf.isItalic()) {
                            tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                        } else {
                            tf = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                        }
                    }
                }
                subtitleText.setTypeface(tf);
            }
        });
        ColorDragView colorDragView = findView(R.id.color);
        // Only the preview's color changes here. The subtitle takes it when saveSubtitle reads
        // getCurrentTextColor.
        colorDragView.setColorChangedListener(new ColorPicker.IColorListener() {
            @Override
            public void getColor(int color, int pos) {
                subtitleText.setTextColor(color);
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        subtitleView = findView(R.id.sv_subtitle);
        if (editRect != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
            params.width = (int) editRect.width();
            params.height = (int) editRect.height();
            subtitleView.setLayoutParams(params);
        }
        subtitleView.setListener(new SubtitleView.EditListener() {
            @Override
            public void onTap() {
                toggleSubtitleMode();
            }

            @Override
            public void onDown() {
                // While the doodle menu is open it is hidden for the length of a touch on the
                // subtitle view and shown again on release.
                if (doodleVisible) {
                    findView(R.id.menu_doodle).setVisibility(View.GONE);
                }
            }

            @Override
            public void onUp() {
                if (doodleVisible) {
                    findView(R.id.menu_doodle).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMove() {
            }

            @Override
            public void onRemove(CoverSubtitleInfo sub, int pos) {
                // Stores the subtitle and its position before restoreSubtitleEdit opens the text
                // panel. If the user cancels, cancelSubtitleEdit hands this same object back at
                // this index.
                selectedSubtitle = sub;
                editIndex = pos;
                restoreSubtitleEdit();
            }
        });
        // stickerView has to be found before the handlers below use it. initDoodleControls fills
        // the seek bars and color view that showDoodleMenu reads.
        stickerView = findView(R.id.sv_sticker);
        initStickerList();
        initSubtitleViews();
        initDoodleControls();
    }

    /**
     * Toggles the doodle menu and hides the text and sticker menus. Whichever way it toggles, it
     * sets the subtitle view to type 1 and pushes the current color, alpha and width so the canvas
     * matches the controls.
     */
    public void showDoodleMenu() {
        findView(R.id.menu_text).setVisibility(View.GONE);
        if (findView(R.id.menu_doodle).getVisibility() == View.GONE) {
            findView(R.id.menu_doodle).setVisibility(View.VISIBLE);
            doodleVisible = true;
        } else {
            findView(R.id.menu_doodle).setVisibility(View.GONE);
            doodleVisible = false;
        }
        findView(R.id.menu_sticker).setVisibility(View.GONE);
        stickerView.clearStickerFocus();
        subtitleView.setType(1);
        subtitleView.setDoodleColor(doodleColorView.getColor());
        // The + 0f forces float division. Progress 40 with max 100 gives 0.4, where integer
        // division would give 0.
        subtitleView.setDoodleAlpha((float) alphaSeekBar.getProgress() / (alphaSeekBar.getMax() + 0f));
        subtitleView.setDoodleWidth((float) widthSeekBar.getProgress() / (widthSeekBar.getMax() + 0f));

        // The eraser always starts off when the menu toggles, on the button and on the canvas.
        eraserButton.setSelected(false);
        subtitleView.setEraser(false);
    }

    /**
     * Toggles the sticker menu, hides the text and doodle menus, and sets the subtitle view to
     * type 0.
     */
    public void showStickerMenu() {
        findView(R.id.menu_text).setVisibility(View.GONE);
        findView(R.id.menu_doodle).setVisibility(View.GONE);
        if (findView(R.id.menu_sticker).getVisibility() == View.GONE) {
            findView(R.id.menu_sticker).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.menu_sticker).setVisibility(View.GONE);
        }
        subtitleView.setType(0);
        stickerView.clearStickerFocus();
    }

    /**
     * When the subtitle view reports type 2, this opens the text panel for a new subtitle; any
     * other type closes it. Either way, the doodle and sticker menus are hidden and sticker focus
     * is cleared.
     */
    public void toggleSubtitleMode() {
        if (subtitleView.getType() != 2) {
            findView(R.id.menu_text).setVisibility(View.GONE);
            subtitleView.setEditing(false);
        } else {
            findView(R.id.titlebar_layout).setVisibility(View.INVISIBLE);
            findView(R.id.menu_text).setVisibility(View.VISIBLE);
            // Only the text is reset, so the preview keeps its last color and typeface and a new
            // subtitle inherits them.
            subtitleText.setText("字幕");
            // registerKeyboardListener runs before the keyboard is shown so the opening is
            // detected. Its reset also clears editIndex, so this path always saves as a new
            // subtitle.
            registerKeyboardListener();
            subtitleEditText.setText(null);
            subtitleEditText.setHint("字幕");
            KeyboardUtils.showKeyboard(subtitleEditText);
            subtitleView.setEditing(true);
        }
        findView(R.id.menu_doodle).setVisibility(View.GONE);
        findView(R.id.menu_sticker).setVisibility(View.GONE);
        stickerView.clearStickerFocus();
    }

    /**
     * When re-editing, this puts the stored subtitle back unchanged at its original index.
     * resetEditState runs before the keyboard is hidden so the layout listener is gone by then;
     * otherwise the closing would reach saveSubtitle and keep the typed text.
     */
    private void cancelSubtitleEdit() {
        findView(R.id.menu_text).setVisibility(View.GONE);
        findView(R.id.menu_doodle).setVisibility(View.GONE);
        findView(R.id.titlebar_layout).setVisibility(View.VISIBLE);
        if (editIndex != -1) {
            subtitleView.setSubInfos(selectedSubtitle, editIndex);
        }
        resetEditState();
        KeyboardUtils.hideKeyboard(subtitleEditText);
    }

    /**
     * The negative button does nothing. The positive button hides and clears both overlay views
     * without writing into editData, resets edit state and reports onCancelled.
     */
    public void showDiscardDialog() {
        DialogToastUtils.createAlertDialog(context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                },
                context.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        findView(R.id.menu_doodle).setVisibility(View.GONE);
                        findView(R.id.menu_text).setVisibility(View.GONE);
                        subtitleView.setVisibility(View.GONE);
                        subtitleView.clearDoodles();
                        stickerView.setVisibility(View.GONE);
                        stickerView.clearStickers();
                        resetEditState();
                        if (callback != null) {
                            callback.onCancelled();
                        }
                        dialogInterface.dismiss();
                    }
                },
                false,
                null)
                .show();
    }

    /**
     * Text that is empty after trim saves nothing, but the panel still closes and the state still
     * resets. With editIndex -1, a new subtitle takes the preview's color and typeface flags and
     * is re-centered into the crop rect the same way as stickers. Otherwise the stored subtitle is
     * updated in place and handed back at its index.
     */
    private void saveSubtitle() {
        findView(R.id.menu_text).setVisibility(View.GONE);
        findView(R.id.titlebar_layout).setVisibility(View.VISIBLE);
        String text = subtitleEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            if (editIndex == -1) {
                CoverSubtitleInfo sub = new CoverSubtitleInfo(text);
                sub.setColor(subtitleText.getCurrentTextColor());
                Typeface tf = subtitleText.getTypeface();
                // A null typeface leaves bold and italic as CoverSubtitleInfo sets them.
                if (tf != null) {
                    sub.setBold(tf.isBold());
                    sub.setItalic(tf.isItalic());
                }
                RectF cropRect = editData.getCropRect();
                if (sub.getCenterX() <= cropRect.left || sub.getCenterX() >= cropRect.right) {
                    sub.setCenterX(cropRect.centerX());
                }
                if (sub.getCenterY() <= cropRect.top || sub.getCenterY() >= cropRect.bottom) {
                    sub.setCenterY(cropRect.centerY());
                }
                subtitleView.addInfo(sub);
            } else {
                selectedSubtitle.setContent(text);
                selectedSubtitle.setColor(subtitleText.getCurrentTextColor());
                Typeface tf = subtitleText.getTypeface();
                if (tf != null) {
                    selectedSubtitle.setBold(tf.isBold());
                    selectedSubtitle.setItalic(tf.isItalic());
                }
                subtitleView.setSubInfos(selectedSubtitle, editIndex);
            }
        }
        // This method is also reached from the keyboard listener. resetEditState removes that
        // listener before hideKeyboard, so the keyboard closing does not call it a second time.
        resetEditState();
        KeyboardUtils.hideKeyboard(subtitleEditText);
    }

    /**
     * The keyboard height is estimated as the root view height minus the visible window frame.
     * With a root of 2000px and a frame of 1200px, that gives 800px, which passes the 200px
     * threshold.
     */
    private void onKeyboardVisibilityChanged() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.height();
        int keyboardHeight = contentView.getRootView().getHeight() - visibleHeight;
        // A height loss above 200px is taken as the soft keyboard being open
        if (keyboardHeight > 200) {
            if (keyboardHidden) {
                keyboardHidden = false;
                contentView.getGlobalVisibleRect(visibleRect);
                int bottom = visibleRect.bottom;
                // Places the edit frame above the keyboard. With bottom 2000, a keyboard of 800
                // and dpToPx(100) returning 300, the frame's y becomes 900.
                int x = bottom - keyboardHeight - CoreUtils.dpToPx(100.0f);
                editFrame.setY(x);
            }
        } else if (!keyboardHidden) {
            keyboardHidden = true;
            // Closing the keyboard saves the subtitle, so dismissing it with the back key keeps
            // the text.
            saveSubtitle();
        }
        contentView.requestLayout();
    }

    /**
     * Frees the subtitle view's resources and removes all stickers, but leaves editData untouched.
     */
    public void releaseViews() {
        subtitleView.release();
        stickerView.clearStickers();
    }

    /**
     * Called by save, cancel, finish, the discard dialog and registerKeyboardListener. Callers
     * that need selectedSubtitle and editIndex afterwards must save them first, as
     * restoreSubtitleEdit does.
     */
    private void resetEditState() {
        subtitleView.setEditing(false);
        keyboardHidden = true;
        editIndex = -1;
        selectedSubtitle = null;
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    public void setCallback(EditCallback cb) {
        callback = cb;
    }

    /**
     * Run this before editing starts. It shows both overlay views, sizes them to rect (each side
     * truncated to an int, so 320.7 becomes 320), and loads subtitles and stickers from editData.
     */
    public void showEditor(RectF rect) {
        subtitleView.setVisibility(View.VISIBLE);
        stickerView.setVisibility(View.VISIBLE);
        editRect = new RectF(rect);
        RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
        subtitleParams.width = (int) editRect.width();
        subtitleParams.height = (int) editRect.height();
        subtitleView.setLayoutParams(subtitleParams);

        RelativeLayout.LayoutParams stickerParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        stickerParams.width = (int) editRect.width();
        stickerParams.height = (int) editRect.height();
        stickerView.setLayoutParams(stickerParams);

        subtitleView.setInfos(editData);
        stickerView.setCoverData(editData, editData.getStickers());
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    private <T extends View> T findView(int resId) {
        return (T) rootView.findViewById(resId);
    }

    /**
     * The opening reset removes any earlier listener, so at most one is registered at a time, but
     * it also clears the subtitle selection. Nothing is registered when contentView or editFrame
     * is null.
     */
    private void registerKeyboardListener() {
        resetEditState();
        if (contentView != null && editFrame != null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onKeyboardVisibilityChanged();
                }
            };
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Does nothing unless onRemove supplied a subtitle and a non-negative index. It loads the
     * subtitle's text, color and style into the preview and the input field, then opens the
     * keyboard.
     */
    private void restoreSubtitleEdit() {
        if (selectedSubtitle != null && editIndex >= 0) {
            findView(R.id.titlebar_layout).setVisibility(View.INVISIBLE);
            findView(R.id.menu_doodle).setVisibility(View.GONE);
            findView(R.id.menu_text).setVisibility(View.VISIBLE);
            findView(R.id.menu_sticker).setVisibility(View.GONE);

            subtitleText.setText(selectedSubtitle.getContent());
            subtitleText.setTextColor(selectedSubtitle.getColor());
            Typeface tf;
            // Rebuilds the typeface from the stored flags; style 3 is Typeface.BOLD_ITALIC.
            if (selectedSubtitle.isBold() && selectedSubtitle.isItalic()) {
                tf = Typeface.create(Typeface.DEFAULT, 3);
            } else if (selectedSubtitle.isBold() && !selectedSubtitle.isItalic()) {
                tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            } else if (!selectedSubtitle.isBold() && selectedSubtitle.isItalic()) {
                tf = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            } else {
                tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
            subtitleText.setTypeface(tf);

            subtitleEditText.setText(selectedSubtitle.getContent());
            // Puts the cursor after the last character, so typing appends to the existing text.
            subtitleEditText.setSelection(selectedSubtitle.getContent().length());
            // registerKeyboardListener resets the edit state, so the subtitle and its index are
            // held in locals and written back afterwards.
            CoverSubtitleInfo sub = selectedSubtitle;
            int index = editIndex;
            registerKeyboardListener();
            selectedSubtitle = sub;
            editIndex = index;
            KeyboardUtils.showKeyboard(subtitleEditText);
        }
    }

    /**
     * With confirm true, the content goes into editData and the owner gets onConfirmed. Otherwise,
     * unsaved changes bring up the discard dialog, and a clean state closes at once with
     * onCancelled.
     */
    public void finishEdit(boolean confirm) {
        if (confirm) {
            findView(R.id.menu_doodle).setVisibility(View.GONE);
            findView(R.id.menu_text).setVisibility(View.GONE);
            // These reads happen before clearDoodles and clearStickers, because reading after the
            // clears would take content from the cleared views.
            editData.setSubtitles(subtitleView.getSubtitleInfos());
            editData.setDoodles(subtitleView.getDoodleInfos());
            editData.setStickers(stickerView.getStickerList());
            subtitleView.setVisibility(View.GONE);
            subtitleView.clearDoodles();
            stickerView.setVisibility(View.GONE);
            stickerView.clearStickers();
            resetEditState();
            if (callback != null) {
                callback.onConfirmed();
            }
        } else if (subtitleView.isChanged() || stickerView.isDirty()) {
            showDiscardDialog();
        } else {
            findView(R.id.menu_doodle).setVisibility(View.GONE);
            findView(R.id.menu_text).setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            subtitleView.clearDoodles();
            stickerView.setVisibility(View.GONE);
            stickerView.clearStickers();
            resetEditState();
            if (callback != null) {
                callback.onCancelled();
            }
        }
    }

    /**
     * Clears the list before refilling it, so repeated calls still leave exactly seven entries.
     */
    private void loadStickerStyles() {
        stickerStyles.clear();
        stickerStyles.add(buildStickerStyle("sticker/sticker_1.png"));
        stickerStyles.add(buildStickerStyle("sticker/sticker_2.png"));
        stickerStyles.add(buildStickerStyle("sticker/sticker_3.png"));
        stickerStyles.add(buildStickerStyle("sticker/sticker_4.png"));
        stickerStyles.add(buildStickerStyle("sticker/sticker_5.png"));
        stickerStyles.add(buildStickerStyle("sticker/sticker_6.png"));
        stickerStyles.add(buildStickerStyle("sticker/sticker_7.png"));
        stickerAdapter.updateItems(stickerStyles, -1);
    }

    private void initDoodleControls() {
        alphaSeekBar = findView(R.id.sb_alpha);
        alphaText = findView(R.id.tv_alpha);
        widthSeekBar = findView(R.id.sb_width);
        doodleColorView = findView(R.id.color_doodle);
        eraserButton = findView(R.id.btn_eraser);
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the eraser and keeps the subtitle view in step with the button's
                // selected state.
                eraserButton.setSelected(!eraserButton.isSelected());
                subtitleView.setEraser(eraserButton.isSelected());
            }
        });
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 75 with max 100 shows "75%". The label follows every change, but the
                // canvas takes only changes made by the user; showDoodleMenu pushes the rest.
                float alpha = progress / (alphaSeekBar.getMax() + 0f);
                alphaText.setText((int) (alpha * 100) + "%");
                if (fromUser) {
                    subtitleView.setDoodleAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // As with alpha, the width scale is progress over max, for example 30 of 100
                // giving 0.3, and only user drags reach the canvas.
                if (fromUser) {
                    float scale = progress / (widthSeekBar.getMax() + 0f);
                    subtitleView.setDoodleWidth(scale);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        doodleColorView.setColorChangedListener(new ColorPicker.IColorListener() {
            @Override
            public void getColor(int color, int pos) {
                // Picking a color also turns the eraser off, so the next stroke draws with that
                // color.
                subtitleView.setDoodleColor(color);
                eraserButton.setSelected(false);
                subtitleView.setEraser(false);
            }
        });
        findView(R.id.btn_revoke).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo and redo are handled entirely inside the subtitle view.
                subtitleView.undo();
            }
        });
        findView(R.id.btn_reduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtitleView.redo();
            }
        });
    }
}

/*
 * Drives a caption style panel in which a radio menu switches between font, text, stroke, shadow
 * and label modes. Each mode shows its own mix of color picker, seek bar, alignment buttons and
 * font grid. styleType, set by selectMode, decides which field the shared seek bar and color
 * picker write to, and every user change is stored in a field and forwarded to a
 * CaptionActionListener. The setters are meant to be called before selectMode so that it shows the
 * stored values. The menu, font-grid and selectMode paths call the listener without a null check,
 * so setListener is expected before the panel is used.
 */
package com.cylerix.function.subtitle.helper;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.function.subtitle.adapter.TextFontDataAdapter;
import com.cylerix.model.FlowerTextInfo;
import com.cylerix.model.TtfInfo;
import com.cylerix.model.WordInfo;
import com.cylerix.view.ColorDragView;
import com.cylerix.view.ColorPicker;
import com.cylerix.view.ExtSeekBar2;

import app.editor.host.ItemListener;
import app.ui.res.DrawableTints;

import java.util.ArrayList;
import java.util.List;

public class CaptionFunctionHandler {

   /**
    * Callbacks for panel changes. Stroke and shadow sizes arrive already multiplied by their
    * range. The start flag is true when the change comes from the seek bar and false when it comes
    * from the color picker.
    */
   public interface CaptionActionListener {
      void onModeChanged();
      void onStyleSelected(int styleType, boolean isVisible);
      void onItemClicked(int index, Object item);
      void onReset();
      void onLabelColorChanged(int color);
      void onTextColorChanged(int color);
      void onAlphaChanged(float value);
      void onShadowChanged(int color, float size, boolean start);
      void onStrokeChanged(int color, float size, boolean start);
      void onMoreFontClicked();
      void onAlignChanged(int alignMode);

      void onFontSelected(Object font);
   }

   /**
    * Puts the same spacing on all four sides of each item, so two neighbouring items end up 2 ×
    * spacing apart. Spacing starts at 0.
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

   public Context context;
   public View rootView;

   // 以下是 UI 控件
   public RadioGroup menuGroup;
   public RadioButton fontRadio;
   public RadioButton textRadio;
   public RadioButton strokeRadio;
   public RadioButton shadowRadio;
   public RadioButton labelRadio;

   public LinearLayout colorLayout;

   public ColorDragView colorView;

   public HorizontalScrollView scrollView;
   public LinearLayout seekbarLayout;
   public TextView valueText;
   public ExtSeekBar2 seekBar;
   public RelativeLayout fontLayout;
   public RecyclerView fontRecycler;

   public LinearLayout alignLayout;

   public View lineView;
   public AppCompatImageView leftIcon;
   public AppCompatImageView centerIcon;
   public AppCompatImageView rightIcon;
   public RelativeLayout leftAlignButton;
   public RelativeLayout centerAlignButton;
   public RelativeLayout rightAlignButton;

   public FlowerTextInfo flowerInfo;

   // 以下是模型变量
   public CaptionActionListener listener;
   public TextFontDataAdapter fontAdapter;

   /**
    * Scale factors between the stored width fraction and the size given to the listener. A
    * fraction of 0.4 gives a stroke of 2.0 and a shadow of 4.0.
    */
   public int strokeRange = 5;
   public int shadowRange = 10;

   /**
    * Mode number set by selectMode: font 0, text 1, stroke 2, shadow 3, label 4.
    */
   public int currentMode = 0;

   public int textColor;
   public int strokeColor;
   public int shadowColor;
   public int labelColor;

   public float strokeWidth;

   public float shadowWidth;

   /**
    * Picks which property the seek bar and color picker edit: 0 text, 1 stroke, 2 shadow, 3 label,
    * 6 font. It starts at 6 to match the font radio, which the constructor checks.
    */
   public int styleType = 6;
   public float textAlpha = 1.0f;

   public int alignMode = 1;
   public int fontIndex = -1;
   /**
    * Read only by selectMode: a positive value clears the picker selection for that style instead
    * of showing the stored color.
    */
   public int textIndex;
   public int strokeIndex;
   public int shadowIndex;
   public int labelIndex;

   /**
    * Scroll offsets of the color strip, saved per style so that returning to a mode restores where
    * the user left it.
    */
   public int textScrollX = 0;
   public int textScrollY = 0;

   public int strokeScrollX = 0;
   public int strokeScrollY = 0;

   /**
    * While this is not -1, setFontIndex ignores its argument. loadFonts sets it to its target
    * index.
    */
   public int pendingIndex = -1;

   /**
    * If the context or root view is null the constructor returns at once and every view field
    * stays null.
    */
   public CaptionFunctionHandler(Context context, View rootView) {
      this.context = context;
      this.rootView = rootView;

      if (rootView == null || context == null) {
         return;
      }

      menuGroup = rootView.findViewById(R.id.rg_menu);
      textRadio = rootView.findViewById(R.id.rb_text);
      strokeRadio = rootView.findViewById(R.id.rb_stroke);
      shadowRadio = rootView.findViewById(R.id.rb_shadow);
      labelRadio = rootView.findViewById(R.id.rb_lable);
      fontRadio = rootView.findViewById(R.id.rb_font);

      lineView = rootView.findViewById(R.id.viewLine);

      // Checked before the group listener is attached, so this initial check does not trigger
      // selectMode.
      fontRadio.setChecked(true);

      menuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkId) {
            listener.onModeChanged();
            selectMode(checkId);
         }
      });

      scrollView = rootView.findViewById(R.id.hsvView);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         // Only registered on API 23 and later, and only styles 0 and 1 record offsets. So shadow
         // mode restores the stroke offsets and label mode restores the text offsets.
         scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
               if (styleType == 0) {
                  textScrollX = scrollX;
                  textScrollY = scrollY;
               } else if (styleType == 1) {
                  strokeScrollX = scrollX;
                  strokeScrollY = scrollY;
               }
            }
         });
      }

      alignLayout = rootView.findViewById(R.id.llAlgin);

      colorLayout = rootView.findViewById(R.id.ll_color);

      seekbarLayout = rootView.findViewById(R.id.ll_seekbar);
      valueText = rootView.findViewById(R.id.tv_bar_value);
      valueText.setText(context.getResources().getString(R.string.index_txt_width));

      seekBar = rootView.findViewById(R.id.seekbar);
      seekBar.setHidePrompt();
      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignores programmatic changes, so the setProgress calls in selectMode do not send
            // values back to the listener.
            if (!fromUser) {
               return;
            }
            // Progress 30 gives 0.3. Alpha is sent inverted, so textAlpha 0.3 reaches
            // onAlphaChanged as 0.7.
            float value = (float) progress / 100.0f;
            if (styleType == 0) {
               textAlpha = value;
               if (listener != null) {
                  listener.onAlphaChanged(1.0f - textAlpha);
               }
            } else if (styleType == 1) {
               strokeWidth = value;
               // A zero width is replaced by 0.0001, so the listener gets 0.0005 rather than 0
               // when the bar is at its start.
               strokeWidth = strokeWidth == 0 ? 0.0001f : strokeWidth;
               if (listener != null) {
                  listener.onStrokeChanged(strokeColor, strokeWidth * strokeRange, true);
               }
            } else if (styleType == 2) {
               shadowWidth = value;
               if (listener != null) {
                  listener.onShadowChanged(shadowColor, shadowWidth * shadowRange, true);
               }
            } else if (styleType == 4) {
               textAlpha = value;
               if (listener != null) {
                  listener.onAlphaChanged(1.0f - textAlpha);
               }
            }
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });

      colorView = (ColorDragView) rootView.findViewById(R.id.color);
      colorView.setShowSelect(true);
      colorView.setSelectColor(textColor);
      colorView.setColorChangedListener(new ColorPicker.IColorListener() {
         @Override
         public void getColor(int color, int index) {
            // Font mode (styleType 6) matches no branch, so picking a color there changes nothing.
            if (styleType == 0) {
               textColor = color;
               if (listener != null) {
                  listener.onTextColorChanged(textColor);
               }
            } else if (styleType == 1) {
               strokeColor = color;
               if (listener != null) {
                  listener.onStrokeChanged(strokeColor, strokeWidth * strokeRange, false);
               }
            } else if (styleType == 2) {
               shadowColor = color;
               if (listener != null) {
                  listener.onShadowChanged(shadowColor, shadowWidth * shadowRange, false);
               }
            } else if (styleType == 3) {
               labelColor = color;
               if (listener != null) {
                  listener.onLabelColorChanged(labelColor);
               }
            }
         }
      });

      fontLayout = rootView.findViewById(R.id.rlFont);
      fontRecycler = rootView.findViewById(R.id.rv_data);
      fontRecycler.setLayoutManager(new GridLayoutManager(context, 4));
      fontAdapter = new TextFontDataAdapter(context);
      fontAdapter.setListener(new ItemListener() {
         @Override
         public void onItemChanged(int position, Object data) {
            TtfInfo info = fontAdapter.getItem(position);
            // The entry whose code is "morettf" opens more fonts instead of counting as a font
            // choice.
            if (info.code.equals("morettf")) {
               listener.onMoreFontClicked();
            } else {
               listener.onItemClicked(position, data);
            }
         }

         @Override
         public void onItemSelected(int position) {

         }

         @Override
         public void onItemAdded(Object data) {

         }

         @Override
         public boolean isItemValid(int position) {
            return false;
         }
      });
      fontRecycler.setAdapter(fontAdapter);

      leftIcon = rootView.findViewById(R.id.ivLeft);
      centerIcon = rootView.findViewById(R.id.ivCenter);
      rightIcon = rootView.findViewById(R.id.ivRight);
      // The initial tints mark the center button as active, matching the default alignMode of 1.
      DrawableTints.setImageResourceTinted(leftIcon, R.drawable.svg_align_left_1, R.color.t4);
      DrawableTints.setImageResourceTinted(centerIcon, R.drawable.svg_centered_1, R.color.t1);
      DrawableTints.setImageResourceTinted(rightIcon, R.drawable.svg_align_left_1, R.color.t4);

      leftAlignButton = rootView.findViewById(R.id.ervLeft);
      centerAlignButton = rootView.findViewById(R.id.ervCenter);
      rightAlignButton = rootView.findViewById(R.id.ervRight);
      // The tags mirror the alignMode values, but alignClickListener chooses the mode from the
      // view id.
      leftAlignButton.setTag(0);
      centerAlignButton.setTag(1);
      rightAlignButton.setTag(2);
      // alignClickListener is a field initializer, so it already exists when the constructor body
      // runs.
      leftAlignButton.setOnClickListener(alignClickListener);
      centerAlignButton.setOnClickListener(alignClickListener);
      rightAlignButton.setOnClickListener(alignClickListener);

   }

   public void setAlignMode(int mode) {
      alignMode = mode;
   }

   public void setTextAlpha(float alpha) {
      textAlpha = alpha;
   }

   public void setTextColor(int color) {
      textColor = color;
   }

   public void setListener(CaptionActionListener listener) {
      this.listener = listener;
   }

   public void notifyReset() {
      if (listener != null) {
         listener.onReset();
      }
   }

   public int getCurrentMode() {
      return currentMode;
   }

   /**
    * Ignored while a pending index is set, so a target chosen by loadFonts is not overwritten
    * until setPendingIndex(-1) is called.
    */
   public void setFontIndex(int index) {
      // 如果有 pendingIndex，则跳过
      if (pendingIndex != -1) {
         return;
      }
      fontIndex = index;
   }

   public void setPendingIndex(int index) {
      pendingIndex = index;
   }

   public void setFlowerInfo(FlowerTextInfo flowerInfo) {
      this.flowerInfo = flowerInfo;
   }

   /**
    * Takes the listener-scale width and stores a fraction. For example, 2.5 / 5 gives 0.5, and
    * selectMode then shows it as progress 50.
    */
   public void setStrokeWidth(float value) {
      strokeWidth = value / strokeRange;
   }

   public void setStrokeColor(int color) {
      strokeColor = color;
   }

   public void setLabelColor(int color) {
      labelColor = color;
   }

   /**
    * Same conversion with shadowRange: 4 / 10 gives 0.4, shown as progress 40.
    */
   public void setShadowWidth(float value) {
      shadowWidth = value / shadowRange;
   }

   public void setShadowColor(int color) {
      shadowColor = color;
   }

   /**
    * The list is cast to ArrayList, so callers must pass one. Here flowerInfo is the WordInfo
    * parameter, which hides the FlowerTextInfo field.
    */
   public void loadFonts(List<? extends TtfInfo> fonts, boolean isLocal, int targetIndex, WordInfo flowerInfo) {
      pendingIndex = targetIndex;
      // A negative fontIndex is clamped to 0 for the adapter's initial selection.
      fontAdapter.setData((ArrayList<TtfInfo>) fonts, fontIndex < 0 ? 0 : fontIndex, isLocal);

      // 设置字体
      if (targetIndex != -1) {
         // A target index is used directly as both the list position and fontIndex. Without one,
         // the position is looked up from the current fontIndex.
         fontIndex = targetIndex;
         fontAdapter.setSelectedPosition(targetIndex);
      } else {
         fontAdapter.setSelectedPosition(fontAdapter.findPositionById(fontIndex));
      }

      // 选中位置为 -1 或 1，且flowerInfo不为空
      if ((fontAdapter.getSelectedPosition() == -1 || fontAdapter.getSelectedPosition() == 1) && flowerInfo != null) {
         // When the selection resolves to position -1 or 1 and a WordInfo is given, fontIndex is
         // reset to 0 and reselected by id. The listener is then told about the item at position
         // 1.
         fontIndex = 0;
         fontAdapter.setSelectedPosition(fontAdapter.findPositionById(fontIndex));
         listener.onFontSelected(fontAdapter.getItem(1));
      }

      if (fontRecycler != null) {
         // Scrolls so that the resolved selection is visible. A position of -1 is passed on
         // unchanged.
         fontRecycler.scrollToPosition(fontAdapter.getSelectedPosition());
      }
   }

   public View.OnClickListener alignClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         // Any other clicked view keeps the current alignMode, but the icons are still redrawn and
         // the listener is still notified.
         if (view.getId() == R.id.ervLeft) {
            alignMode = 0;
         } else if (view.getId() == R.id.ervCenter) {
            alignMode = 1;
         } else if (view.getId() == R.id.ervRight) {
            alignMode = 2;
         }

         applyAlignment(false);

         if (listener != null) {
            listener.onAlignChanged(alignMode);
         }
      }
   };


   /**
    * Resets the panel first: it unchecks every radio, removes compound drawables, re-enables the
    * seek bar and hides every section. Then it shows only what the chosen mode needs and restores
    * that mode's stored values.
    */
   public void selectMode(int checkId) {
      fontRadio.setChecked(false);
      textRadio.setChecked(false);
      strokeRadio.setChecked(false);
      labelRadio.setChecked(false);
      shadowRadio.setChecked(false);
      seekBar.setEnabled(true);
      textRadio.setCompoundDrawables(null, null, null, null);
      strokeRadio.setCompoundDrawables(null, null, null, null);
      labelRadio.setCompoundDrawables(null, null, null, null);
      shadowRadio.setCompoundDrawables(null, null, null, null);
      fontRadio.setCompoundDrawables(null, null, null, null);
      // 隐藏所有UI
      colorLayout.setVisibility(View.GONE);
      seekbarLayout.setVisibility(View.GONE);
      lineView.setVisibility(View.GONE);
      alignLayout.setVisibility(View.GONE);
      fontLayout.setVisibility(View.GONE);

      if (checkId == R.id.rb_font) {
         currentMode = 0;
         styleType = 6;
         fontRadio.setChecked(true);
         fontLayout.setVisibility(View.VISIBLE);
         // Reselects the grid entry from fontIndex, so a position chosen only through selectFont
         // is replaced here.
         fontAdapter.setSelectedPosition(fontAdapter.findPositionById(fontIndex));
         if (fontRecycler != null) {
            fontRecycler.scrollToPosition(fontAdapter.getSelectedPosition());
         }
         // Sets the picker to textColor even though the color strip stays hidden in this mode.
         colorView.setIsShowEmp(false);
         colorView.setSelectColor(textColor);
      } else if (checkId == R.id.rb_text) { // 文本样式
         currentMode = 1;
         styleType = 0;
         alignLayout.setVisibility(View.VISIBLE);
         colorLayout.setVisibility(View.VISIBLE);
         applyAlignment(false);
         colorView.setIsShowEmp(false);

         if (textIndex > 0) {
            colorView.setSelectIndex(-1);
         } else {
            // For text, a color of -1, -2 or 0 clears the picker selection. The other styles treat
            // only -1 and -2 this way.
            if (textColor == -1 || textColor == -2 || textColor == 0) {
               colorView.setSelectIndex(-1);
            } else {
               colorView.setSelectColor(textColor);
            }
         }
         listener.onStyleSelected(styleType, false);
         textRadio.setChecked(true);

         lineView.setVisibility(View.VISIBLE);
         seekbarLayout.setVisibility(View.VISIBLE);
         if (flowerInfo != null) {
            // When flowerInfo is set, the bar is shown but disabled for text, stroke and shadow.
            seekBar.setEnabled(false);
         }

         // A textAlpha of 0.75 shows as progress 75. The cast truncates, so 0.759 also shows as
         // 75.
         seekBar.setProgress((int) (textAlpha * 100));
         valueText.setText(context.getResources().getString(R.string.text_txt_transparent));
         scrollView.scrollTo(textScrollX, textScrollY);
      } else if (checkId == R.id.rb_stroke) { // 描边样式
         currentMode = 2;
         styleType = 1;
         colorLayout.setVisibility(View.VISIBLE);
         seekbarLayout.setVisibility(View.VISIBLE);
         if (flowerInfo != null) {
            seekBar.setEnabled(false);
         }
         lineView.setVisibility(View.VISIBLE);
         seekBar.setProgress((int) (strokeWidth * 100));
         // Stroke, shadow and label pass true to setIsShowEmp. Font and text pass false.
         colorView.setIsShowEmp(true);
         if (strokeIndex > 0) {
            colorView.setSelectIndex(-1);
         } else {
            if (strokeColor == -1 || strokeColor == -2) {
               colorView.setSelectIndex(-1);
            } else {
               colorView.setSelectColor(strokeColor);
            }
         }
         listener.onStyleSelected(styleType, false);
         strokeRadio.setChecked(true);

         valueText.setText(context.getResources().getString(R.string.index_txt_width));
         scrollView.scrollTo(strokeScrollX, strokeScrollY);
      } else if (checkId == R.id.rb_shadow) { // 阴影样式
         currentMode = 3;
         styleType = 2;
         colorLayout.setVisibility(View.VISIBLE);
         seekbarLayout.setVisibility(View.VISIBLE);
         lineView.setVisibility(View.VISIBLE);
         seekBar.setProgress((int) (shadowWidth * 100));
         if (flowerInfo != null) {
            seekBar.setEnabled(false);
         }
         colorView.setIsShowEmp(true);
         if (shadowIndex > 0) {
            colorView.setSelectIndex(-1);
         } else {
            if (shadowColor == -1 || shadowColor == -2) {
               colorView.setSelectIndex(-1);
            } else {
               colorView.setSelectColor(shadowColor);
            }
         }
         listener.onStyleSelected(styleType, false);
         shadowRadio.setChecked(true);
         valueText.setText(context.getResources().getString(R.string.index_txt_width));
         // Restores the stroke offsets, since the scroll listener saves nothing for shadow.
         scrollView.scrollTo(strokeScrollX, strokeScrollY);
      } else if (checkId == R.id.rb_lable) { // 标签样式
         currentMode = 4;
         styleType = 3;
         colorLayout.setVisibility(View.VISIBLE);
         colorView.setIsShowEmp(true);
         if (labelIndex > 0) {
            colorView.setSelectIndex(-1);
         } else {
            if (labelColor == -1 || labelColor == -2) {
               colorView.setSelectIndex(-1);
            } else {
               colorView.setSelectColor(labelColor);
            }
         }
         listener.onStyleSelected(styleType, false);
         labelRadio.setChecked(true);
         // Restores the text offsets, since the scroll listener saves nothing for label.
         scrollView.scrollTo(textScrollX, textScrollY);
      }

      // A checkId that matches no radio leaves everything hidden but still sends onModeChanged.
      if (listener != null) {
         listener.onModeChanged();
      }
   }

   /*
      alignMode:0左；1中；2右；
      isEnable:true固定显示中间被选中；false按alignMode显示
   */
   public final void applyAlignment(boolean isEnable) {
      // With true, the center is shown as selected whatever alignMode holds, and alignMode is not
      // changed. Any alignMode other than 0–2 leaves the icons as they are.
      if (isEnable) {
         DrawableTints.setImageResourceTinted(leftIcon, R.drawable.svg_align_left_2, R.color.t4);
         DrawableTints.setImageResourceTinted(centerIcon, R.drawable.svg_centered_1, R.color.t1);
         DrawableTints.setImageResourceTinted(rightIcon, R.drawable.svg_align_left_1, R.color.t4);

         leftAlignButton.setSelected(false);
         centerAlignButton.setSelected(true);
         rightAlignButton.setSelected(false);

         return;
      }
      if (alignMode == 0) { // 左对齐
         // The active button gets tint t1 and the others t4, together with the matching selected
         // state.
         DrawableTints.setImageResourceTinted(leftIcon, R.drawable.svg_align_left_2, R.color.t1);
         DrawableTints.setImageResourceTinted(centerIcon, R.drawable.svg_centered_1, R.color.t4);
         DrawableTints.setImageResourceTinted(rightIcon, R.drawable.svg_align_left_1, R.color.t4);

         leftAlignButton.setSelected(true);
         centerAlignButton.setSelected(false);
         rightAlignButton.setSelected(false);
      } else if (alignMode == 1) { // 中间对齐
         DrawableTints.setImageResourceTinted(leftIcon, R.drawable.svg_align_left_2, R.color.t4);
         DrawableTints.setImageResourceTinted(centerIcon, R.drawable.svg_centered_1, R.color.t1);
         DrawableTints.setImageResourceTinted(rightIcon, R.drawable.svg_align_left_1, R.color.t4);

         leftAlignButton.setSelected(false);
         centerAlignButton.setSelected(true);
         rightAlignButton.setSelected(false);

      } else if (alignMode == 2) { // 右对齐
         DrawableTints.setImageResourceTinted(leftIcon, R.drawable.svg_align_left_2, R.color.t4);
         DrawableTints.setImageResourceTinted(centerIcon, R.drawable.svg_centered_1, R.color.t4);
         DrawableTints.setImageResourceTinted(rightIcon, R.drawable.svg_align_left_1, R.color.t1);

         leftAlignButton.setSelected(false);
         centerAlignButton.setSelected(false);
         rightAlignButton.setSelected(true);
      }
   }

   /**
    * Scrolls to and selects the given position and returns its item. It returns null only when
    * there is no adapter. fontIndex is not updated, so the next font-mode selectMode reselects
    * from fontIndex.
    */
   public TtfInfo selectFont(int index) {
      if (fontRecycler != null) {
         fontRecycler.scrollToPosition(index);
      }

      if (fontAdapter != null) {
         fontAdapter.setSelectedPosition(index);
         return fontAdapter.getItem(index);
      }

      return null;
   }
}

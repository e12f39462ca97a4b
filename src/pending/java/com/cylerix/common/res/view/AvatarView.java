/*
 * Shows an avatar as an image with a text label, both from one inflated layout. The constructors
 * read the text color and size from XML before inflating, so the label is styled as soon as the
 * views exist. Each setAvatar overload hands a different owner to the image loader. With no URL,
 * it loads the resource id and shows the text only if the text is non-empty. With a URL, it hides
 * the text, loads the URL while also passing the id, and shows the text only if the load fails.
 */
package com.cylerix.common.res.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvitia.imageshow.ImageShow;

import app.editor.log.DisplayUtil;
import app.ui.common.res.Layouts;
import app.ui2.StyleRes;
import app.ui.common.res.ViewIds;

public class AvatarView extends RelativeLayout {

  public AppCompatImageView imageView;
  public TextView          textView;

  /**
   * Both stay -1 when the view is built without XML attributes, and initView applies them
   * unchanged.
   */
  public int textColor = -1;
  public int textSize  = -1;

  public AvatarView(Context context) {
    super(context);
    initAttributes(context, null);
    initView();
  }

  public AvatarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
    initView();
  }

  public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
    initView();
  }

  /**
   * Must run after initAttributes, because it copies textColor and textSize onto the newly
   * inflated label. Changing them later needs calls on textView directly.
   */
  public final void initView() {
    View.inflate(getContext(), Layouts.avatarView, this);
    imageView = findViewById(ViewIds.avatarImage);
    textView = findViewById(ViewIds.avatarText);
    textView.setTextColor(textColor);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
  }

  public final void initAttributes(Context context, AttributeSet attrs) {
    if (attrs == null) {
      return;
    }
    // The color entry is read as a color list and only its default color is kept, so
    // state-dependent colors collapse to one.
    TypedArray ta = context.obtainStyledAttributes(attrs, StyleRes.attrsTabsPair);
    ColorStateList colorList = ta.getColorStateList(StyleRes.indexFirst);
    if (colorList != null) {
      textColor = colorList.getDefaultColor();
    }
    // Falls back to 23 sp converted to pixels when the size attribute is absent.
    textSize = ta.getDimensionPixelSize(StyleRes.indexSecond, DisplayUtil.spToPx(context.getResources(), 23));
    // The typed array goes back to the system pool here and must not be read after this line.
    ta.recycle();
  }

  public void setAvatar(Context context, String url, String text, int id) {
    if (context == null) {
      return;
    }
    // An empty or null URL loads the resource id directly. The label then shows text only when
    // text is non-empty, and otherwise clears itself so an earlier value cannot linger.
    if (TextUtils.isEmpty(url)) {
      ImageShow.getInstance().loadGifResource(context, id, imageView);
      if (TextUtils.isEmpty(text)) {
        textView.setVisibility(GONE);
        textView.setText("");
      } else {
        textView.setVisibility(VISIBLE);
        textView.setText(text);
      }
    } else {
      // The label is cleared before the URL load starts, so a previous avatar's text is not shown
      // while the load runs.
      textView.setVisibility(GONE);
      textView.setText("");
      ImageShow.getInstance().loadDrawableWithPlaceholder(context, url, imageView, id, new RequestListener<Drawable>() {
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
          return false;
        }

        // Falls back to the text when the image fails to load.
        @Override
        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
          textView.setVisibility(VISIBLE);
          textView.setText(text);
          // Returning false still lets Glide run its own failure handling on the target after the
          // label is shown.
          return false;
        }
      });
    }
  }

  /**
   * Same flow as the Context overload, but it returns early for a destroyed activity as well as a
   * null one, and hands the activity to the loader.
   */
  public void setAvatar(Activity activity, String url, String text, int id) {
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    if (TextUtils.isEmpty(url)) {
      ImageShow.getInstance().loadGifFromActivity(activity, id, imageView);
      if (TextUtils.isEmpty(text)) {
        textView.setVisibility(GONE);
        textView.setText("");
      } else {
        textView.setVisibility(VISIBLE);
        textView.setText(text);
      }
    } else {
      textView.setVisibility(GONE);
      textView.setText("");
      ImageShow.getInstance().loadDrawableWithPlaceholder(activity, url, imageView, id, new RequestListener<Drawable>() {
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
          return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
          textView.setVisibility(VISIBLE);
          textView.setText(text);
          return false;
        }
      });
    }
  }

  /**
   * Same flow again with the fragment as the loader's owner. A fragment whose getContext() is null
   * is skipped.
   */
  public void setAvatar(Fragment fragment, String url, String text, int id) {
    if (fragment == null || fragment.getContext() == null) {
      return;
    }
    if (TextUtils.isEmpty(url)) {
      ImageShow.getInstance().loadGifFromFragment(fragment, id, imageView);
      if (TextUtils.isEmpty(text)) {
        textView.setVisibility(GONE);
        textView.setText("");
      } else {
        textView.setVisibility(VISIBLE);
        textView.setText(text);
      }
    } else {
      textView.setVisibility(GONE);
      textView.setText("");
      ImageShow.getInstance().loadDrawableFromFragment(fragment, url, imageView, id, new RequestListener<Drawable>() {
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
          return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
          textView.setVisibility(VISIBLE);
          textView.setText(text);
          return false;
        }
      });
    }
  }

}

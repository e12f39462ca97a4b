/*
 * A rating prompt that inflates its layout into itself, looks up its child views and, when the XML
 * declares all six text attributes, fills in its text. A star change goes to RatingChangeListener,
 * which after 500 ms slides the first layout out. ResultAnimationListener then brings in either
 * the market layout or the feedback input, depending on whether the rating reaches
 * ratingCountForMarket. Close, submit and market clicks report to an optional OnGradeListener, and
 * closing slides the whole view right before hiding it. The static accessors let those helper
 * classes reach this view's fields.
 */
package com.syvitia.libs.grade;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.concurrent.atomic.AtomicBoolean;

import app.editor.log.KeyboardUtils;
import app.prefs2.PrefsUtils;
import lib.common.grade.res.DrawableIds;
import lib.common.grade.res.LayoutIds;
import lib.common.grade.res.StringIds;
import lib.common.grade.res.StyleableIds;
import lib.common.grade.res.ViewIds;
import lib.common.grade.util.ClickUtils;

/**
 * @Title: GradeView
 * @Description: 评分View
 */
@Deprecated
public class GradeView extends RelativeLayout implements TextWatcher {

    /**
     * Threshold compared with the rating after the first layout has left. With the default 4, a
     * rating of 4.0 or 4.5 leads to the market layout, while 3.5 leads to the feedback input.
     */
    public int ratingCountForMarket = 4;

    public ImageView closeIcon;
    public SimpleRatingBar ratingBar;
    public Button submitButton;
    public Button marketButton;
    public EditText inputEdit;
    public RelativeLayout firstLayout;
    public RelativeLayout secondLayout;
    public RelativeLayout inputLayout;
    public RelativeLayout rootLayout;
    public TextView titleView;
    public TextView subtitleView;
    public TextView footerText;
    public TextView counterView;
    /**
     * Cached title text, set by both text setters. ResultAnimationListener writes it back into
     * titleView once the first layout has slid away.
     */
    public String title;

    public OnGradeListener gradeListener = null;

    /**
     * One-shot skip flag: when true, the next rating change only clears it and is otherwise
     * ignored.
     */
    public boolean ratingHandled = false;
    /**
     * RatingChangeListener sets this with compareAndSet, so one rating change at a time starts the
     * delayed transition; while it is true, further changes return early.
     */
    public AtomicBoolean ratingInProgress = new AtomicBoolean(false);

    public GradeView(Context context) {
        super(context);
        init(context, null);
    }

    public GradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Static accessors that the listener classes in this package use to reach this view's state.
     */
    public static OnGradeListener getGradeListener(GradeView view) {
        return view.gradeListener;
    }

    public static SimpleRatingBar getRatingBar(GradeView view) {
        return view.ratingBar;
    }

    public static RelativeLayout getInputLayout(GradeView view) {
        return view.inputLayout;
    }

    public static void callHideKeyboardAndGone(GradeView view) {
        view.hideKeyboardAndGone();
    }

    public static EditText getInputEdit(GradeView view) {
        return view.inputEdit;
    }

    public static boolean isRatingHandled(GradeView view) {
        return view.ratingHandled;
    }

    /**
     * Stores the flag and returns the value just stored.
     */
    public static boolean setRatingHandled(GradeView view, boolean ratingHandled) {
        view.ratingHandled = ratingHandled;
        return ratingHandled;
    }

    public static AtomicBoolean getRatingInProgress(GradeView view) {
        return view.ratingInProgress;
    }

    public static RelativeLayout getFirstLayout(GradeView view) {
        return view.firstLayout;
    }

    public static String getTitle(GradeView view) {
        return view.title;
    }

    public static TextView getTitleView(GradeView view) {
        return view.titleView;
    }

    public static int getRatingCountForMarket(GradeView view) {
        return view.ratingCountForMarket;
    }

    public static RelativeLayout getSecondLayout(GradeView view) {
        return view.secondLayout;
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    public final void init(Context context, AttributeSet attrs) {
        // initViews must run first, because bindListeners dereferences the child views that
        // initViews looks up.
        initViews(context, attrs);
        bindListeners();
    }

    /**
     * 添加监听
     **/
    public final void bindListeners() {
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtils.isFastClick drops rapid repeat taps; the same check guards the other
                // buttons and the rating listener.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (gradeListener != null) {
                    // Reports the current rating, or 0 if no rating bar was found in the layout.
                    gradeListener.onCloseWithRating(ratingBar != null ? ratingBar.getRating() : 0);
                }
                // Counts closes in preferences starting from 0, so the third close stores 3. Also
                // records the moment of closing in epoch milliseconds.
                PrefsUtils.putInt(getContext(), "grade_close_count", PrefsUtils.getInteger(getContext(), "grade_close_count", 0) + 1);
                PrefsUtils.putLong(getContext(), "grade_close_time", System.currentTimeMillis());
                setViewGone();
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                KeyboardUtils.hideKeyboard(inputEdit);
                // Leading and trailing whitespace is trimmed, so input of only spaces reaches the
                // listener as an empty string. The view stays visible after submitting.
                String content = inputEdit.getText().toString().trim();
                if (gradeListener != null) {
                    gradeListener.onFeedbackSubmit(content);
                }
            }
        });

        marketButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // 跳转到商店
                ClickUtils.openMarket(getContext(), getContext().getPackageName());

                // The store is opened before the listener hears of the click, and the view is not
                // hidden here.
                if (gradeListener != null) {
                    gradeListener.onMarketClick();
                }
            }
        });

        // Rating changes go through RatingChangeListener, which drives the multi-step slide
        // transition.
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(GradeView.this));

        // This view is its own TextWatcher, so afterTextChanged can keep counterView in step with
        // the input.
        inputEdit.addTextChangedListener(this);
    }

    /**
     * 设置监听
     *
     * @param gradeListener
     */
    public void setOnGradeListener(OnGradeListener gradeListener) {
        this.gradeListener = gradeListener;
    }

    /**
     * 初始化控件
     *
     * @param context
     * @param attrs
     */
    public final void initViews(Context context, AttributeSet attrs) {

        // Inflates with this view as the parent and attaches the children to it, so the
        // findViewById calls below search the inflated layout.
        LayoutInflater.from(context).inflate(LayoutIds.secondResId, this);

        closeIcon = findViewById(ViewIds.closeIcon);
        ratingBar = findViewById(ViewIds.ratingBar);
        submitButton = findViewById(ViewIds.submit);
        marketButton = findViewById(ViewIds.market);
        inputEdit = findViewById(ViewIds.inputEdit);
        firstLayout = findViewById(ViewIds.firstLayout);
        secondLayout = findViewById(ViewIds.secondLayout);
        inputLayout = findViewById(ViewIds.inputLayout);
        rootLayout = findViewById(ViewIds.rootLayout);
        titleView = findViewById(ViewIds.titleView);
        subtitleView = findViewById(ViewIds.subtitleView);
        footerText = findViewById(ViewIds.footerText);
        counterView = findViewById(ViewIds.counterView);

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, StyleableIds.attrs);
        if (attributeArray != null) {
            int indexCount = attributeArray.getIndexCount();
            int titleId = 0, subtitleId = 0, hintId = 0, submitId = 0, footerId = 0, marketId = 0;
            // Only attributes that carry a value are visited, and each is matched against the six
            // text attributes.
            for (int i = 0; i < indexCount; i++) {
                int attr = attributeArray.getIndex(i);

                if (attr == StyleableIds.titleAttr) {
                    // A value that is not a resource reference falls back to StringIds.resId.
                    titleId = attributeArray.getResourceId(attr, StringIds.resId);
                } else if (attr == StyleableIds.subtitleAttr) {
                    subtitleId = attributeArray.getResourceId(attr, StringIds.resId);
                } else if (attr == StyleableIds.hintAttr) {
                    hintId = attributeArray.getResourceId(attr, StringIds.resId);
                } else if (attr == StyleableIds.submitAttr) {
                    submitId = attributeArray.getResourceId(attr, StringIds.resId);
                } else if (attr == StyleableIds.footerAttr) {
                    footerId = attributeArray.getResourceId(attr, StringIds.resId);
                } else if (attr == StyleableIds.marketAttr) {
                    marketId = attributeArray.getResourceId(attr, StringIds.resId);
                }
            }
            // Text is applied only when all six ids are non-zero. If, say, only the title is
            // declared, every field keeps the layout's own text.
            if (titleId != 0 && subtitleId != 0 && hintId != 0 && submitId != 0 && footerId != 0 && marketId != 0) {
                setViewStringId(titleId, subtitleId, hintId, submitId, footerId, marketId);
            }
            // Recycling hands the array back to the framework, so it must not be read after this.
            attributeArray.recycle();
        }
    }

    /**
     * 设置页面文案
     *
     * @param title
     * @param subtitle
     * @param hint
     * @param submit
     * @param footer
     * @param market
     */
    public void setViewString(String title, String subtitle, String hint, String submit, String footer, String market) {
        this.title = title;
        titleView.setText(title);
        // A null or empty subtitle hides the subtitle row instead of leaving a blank line.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
        subtitleView.setText(subtitle);
        inputEdit.setHint(hint);
        submitButton.setText(submit);
        footerText.setText(footer);
        marketButton.setText(market);
    }

    /**
     * 设置页面文案
     *
     * @param title
     * @param subtitle
     * @param hint
     * @param submit
     * @param footer
     * @param market
     */
    public void setViewStringId(int title, int subtitle, int hint, int submit, int footer, int market) {
        titleView.setText(title);
        // Reads the resolved text back, so title holds a plain string for later reuse.
        this.title = titleView.getText().toString();
        // A non-positive id hides the subtitle row.
        subtitleView.setVisibility(subtitle <= 0 ? GONE : VISIBLE);
        subtitleView.setText(subtitle);
        inputEdit.setHint(hint);
        submitButton.setText(submit);
        footerText.setText(footer);
        marketButton.setText(market);
    }

    /**
     * 跳转去市场的评分临界值
     *
     * @param count 评分的临界值
     */
    public void setRatingCountGotoMarket(int count) {
        ratingCountForMarket = count;
    }

    /**
     * 设置背景
     *
     * @param resid
     */
    @Override
    public void setBackgroundResource(int resid) {
        // Sends the background to the inner root layout rather than to this container.
        rootLayout.setBackgroundResource(resid);
    }

    /**
     * 设置背景
     *
     * @param result
     */
    private void setBackgroundResource(boolean result) {
        // Chooses between two drawables based on the boolean.
        int resId = result ? DrawableIds.firstResId : DrawableIds.secondResId;
        rootLayout.setBackgroundResource(resId);
    }

    /**
     * 设置背景图片的动画并隐藏view
     */
    public void setViewGone() {
        // Slides the view right by its own width over 500 ms (X from 0 to 1 of its width, Y
        // unchanged). It is hidden only when the slide ends, so it stays on screen while moving.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500);
        startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideKeyboardAndGone();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 隐藏键盘和View
     */
    public final void hideKeyboardAndGone() {
        // Hides the keyboard tied to inputEdit, then sets GONE, which also releases the space this
        // view took in its parent.
        KeyboardUtils.hideKeyboard(inputEdit);
        setVisibility(GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts the full text including whitespace, so "  ab" shows 4 even though submit would
        // send "ab".
        int count = s.toString().length();
        counterView.setText(String.valueOf(count));
    }

    /**
     * 设置可输入的字符个数
     *
     * @param maxSize
     */
    public void setCanInputMaxSize(int maxSize) {
        // Does nothing if the input field is absent from the layout.
        if (inputEdit == null) {
            return;
        }
        // setMaxEms only limits width in ems; the LengthFilter is what caps the character count,
        // and it replaces any filters already on the field. With 200, typing stops at 200
        // characters.
        inputEdit.setMaxEms(maxSize);
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSize)});
        // The maxCountText view shows the limit next to the live counter.
        TextView textView = findViewById(ViewIds.maxCountText);
        textView.setText(String.valueOf(maxSize));
    }

    /**
     * 评分监听
     */
    public interface OnGradeListener {

        /**
         * 评分改变回调
         *
         * @param rating
         */
        void onRatingChanged(float rating);

        /**
         * 发送反馈回调
         *
         * @param content
         */
        void onFeedbackSubmit(String content);

        /**
         * 关闭评分回调
         *
         * @param rating
         */
        void onCloseWithRating(float rating);

        /**
         * 去市场评分
         */
        void onMarketClick();
    }
}

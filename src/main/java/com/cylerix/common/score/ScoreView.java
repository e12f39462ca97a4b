/*
 * Builds a vertical card in code: a close mark, title, tips, a five-star bar, a prompt, a hidden
 * text box and a hidden action button. The first rating change runs showStep, which shows the
 * button and, below the market threshold, the text box. The button then goes through onAction
 * either to the store page or to onSubmit. showStep only reads the stored strings, so
 * setViewString should run before the user rates.
 */
package com.cylerix.common.score;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * The rating card shown after an export: five stars; a rating at or above the market threshold
 * offers the store page, a lower one a feedback box to submit. Closing reports onLater with the
 * rating given, or onCancel when none was.
 */
public class ScoreView extends LinearLayout {

    public interface OnScoreListener {
        void onRate(float score);

        void onLater(float score);

        void onCancel();

        void onSubmit(String result);
    }

    private final TextView title, tips, prompt;
    private RatingBar ratingBar;
    private final EditText input;
    private final Button action;
    private String submitText, marketPrompt, goText, feedbackPrompt;
    /**
     * The default of 5 means only a full five-star rating goes to the store until
     * setRatingCountGotoMarket changes it.
     */
    private int marketCount = 5;
    private OnScoreListener listener;

    public ScoreView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xFF2A2A2E);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TextView close = new TextView(context);
        close.setText("\u00D7");
        close.setTextColor(0xFFFFFFFF);
        close.setOnClickListener(v -> {
            if (listener != null) {
                // Any stars given count as "later" with that rating, and zero stars means the user
                // gave none; nothing is reported when no listener is set.
                if (ratingBar.getRating() > 0) {
                    listener.onLater(ratingBar.getRating());
                } else {
                    listener.onCancel();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f));
        title = addText(context);
        tips = addText(context);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // Whole stars only, so ratings run from 0 to 5 in steps of 1.
        ratingBar.setStepSize(1f);
        addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        prompt = addText(context);
        input = new EditText(context);
        input.setTextColor(0xFFFFFFFF);
        // The text box and the button stay hidden until the first rating change calls showStep.
        input.setVisibility(GONE);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        action = new Button(context);
        action.setVisibility(GONE);
        addView(action, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> showStep(rating));
        action.setOnClickListener(v -> onAction());
    }

    private TextView addText(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(0xFFFFFFFF);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** The caller's presenter decides; the card shows when it says so. */
    public boolean shouldShow(boolean show) {
        return show;
    }

    public void setViewString(String title, String tips, String feedbackPrompt, String submit, String marketPrompt, String go) {
        this.title.setText(title);
        this.tips.setText(tips);
        this.feedbackPrompt = feedbackPrompt;
        this.submitText = submit;
        this.marketPrompt = marketPrompt;
        this.goText = go;
    }

    public void setCanInputMaxSize(int max) {
        // Replaces any earlier input filters with a single limit of max characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /** Ratings of at least count stars are sent to the store page. */
    public void setRatingCountGotoMarket(int count) {
        // Zero or negative counts are ignored, keeping the previous threshold. Example: a count of
        // 4 sends 4-star and 5-star ratings to the store.
        if (count > 0) {
            marketCount = count;
        }
    }

    public void setOnScoreListener(OnScoreListener listener) {
        this.listener = listener;
    }

    private void showStep(float rating) {
        // Uses the same test as onAction, so the button's text and what it does stay matched.
        boolean market = rating >= marketCount;
        prompt.setText(market ? marketPrompt : feedbackPrompt);
        input.setVisibility(market ? GONE : VISIBLE);
        action.setText(market ? goText : submitText);
        action.setVisibility(VISIBLE);
    }

    private void onAction() {
        float rating = ratingBar.getRating();
        if (rating >= marketCount) {
            if (listener != null) {
                listener.onRate(rating);
            }
            try {
                // NEW_TASK is needed when the view's context is not an activity. On a device with
                // no app for market links, ActivityNotFoundException is raised and only printed,
                // and onCancel still follows.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getContext().getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onCancel();
            }
        } else if (listener != null) {
            // The text is sent exactly as typed and may be empty.
            listener.onSubmit(input.getText().toString());
        }
    }
}

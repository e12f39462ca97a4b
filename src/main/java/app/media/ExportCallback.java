package app.media;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cylerix.utils.TextScrollView;

/**
 * Plays the previews of the text animations: a view animation from resources, or typed text.
 */
public class ExportCallback {

    /** Starts animRes on view for duration ms, repeating while repeat is set. */
    public static void startAnimation(View view, boolean repeat, Context context, int animRes, long duration) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        animation.setDuration(duration);
        if (repeat) {
            animation.setRepeatCount(Animation.INFINITE);
        }
        view.startAnimation(animation);
    }

    /**
     * Types (in) or erases text at charMs per character, again duration ms after each run ends.
     */
    public static void startScrollText(final TextScrollView view, String text, final long duration, int charMs, boolean in) {
        view.setDuration(charMs);
        view.setIn(in);
        view.setScrollText(text);
        view.setListener(new TextScrollView.OnScrollEndListener() {
            @Override
            public void onScrollEnd() {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.start();
                    }
                }, duration);
            }
        });
        view.start();
    }
}

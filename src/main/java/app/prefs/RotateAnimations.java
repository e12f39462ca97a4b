/*
 * Builds endless spins at constant speed around a view's centre; the two methods differ only in
 * speed. Each turns 36000 degrees, which is 100 full turns per cycle, before repeating.
 */
package app.prefs;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class RotateAnimations {
    public static RotateAnimation createSlowRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 36000, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // 280000 ms over 100 turns is 2800 ms per turn.
        rotateAnimation.setDuration(280000);//设置动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(0L);
        return rotateAnimation;
    }

    public static RotateAnimation createFastRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 36000, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // 70000 ms over 100 turns is 700 ms per turn, four times as fast as the slow spin.
        rotateAnimation.setDuration(70000);//设置动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(0L);
        return rotateAnimation;
    }
}

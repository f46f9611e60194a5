/*
 * An ImageView that shows itself and spins its image around its own center, then stops and hides
 * itself when told.
 */
package com.dalmelia.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 转圈的加载图标
 */
public class RotationLoadingView extends ImageView {

    public RotationLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotationAnimation() {
        // The pivot sits at half of its own width and height, so the image turns in place.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn per 1000 ms, repeated without end; the linear interpolator keeps the speed
        // constant, so the loop shows no pause.
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        setVisibility(VISIBLE);
        startAnimation(rotate);
    }

    public void stopRotationAnimation() {
        // clearAnimation is what stops the endless animation; hiding the view alone would not.
        clearAnimation();
        setVisibility(GONE);
    }
}

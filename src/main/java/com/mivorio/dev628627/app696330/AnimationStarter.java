/*
 * Runnable that starts an animation on a weakly held view, so a pending run does not keep the view
 * alive; it skips the start if the view was collected, the animation is null or the view is GONE,
 * while INVISIBLE views still animate.
 */
package com.mivorio.dev628627.app696330;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(final View view, final Animation animation) {
        this.viewRef = new WeakReference<>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = this.viewRef.get();
        Animation anim = this.animation;
        if (view != null && anim != null && view.getVisibility() != View.GONE) {
            view.startAnimation(anim);
        }
    }
}

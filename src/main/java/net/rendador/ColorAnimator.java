/*
 * Wraps a platform ValueAnimator over object values, built with a ColorEvaluator so each frame's
 * value is a blended ARGB colour; callers set a duration and a listener, start it, and read
 * getAnimatedValue inside onUpdate.
 */
package net.rendador;

import android.animation.ValueAnimator;

/**
 * Animates a colour between the given values and hands each frame to its listener.
 */
public class ColorAnimator
{
    public interface UpdateListener
    {
        void onUpdate(ColorAnimator animator);
    }

    private final ValueAnimator animator;

    private ColorAnimator(ValueAnimator animator)
    {
        this.animator = animator;
    }

    /**
     * The values are the colours to pass through, in order, as boxed ARGB ints, which the
     * evaluator blends pairwise.
     */
    public static ColorAnimator create(ColorEvaluator evaluator, Object... values)
    {
        return new ColorAnimator(ValueAnimator.ofObject(evaluator, values));
    }

    public void setUpdateListener(final UpdateListener listener)
    {
        // Each call adds another listener, and earlier ones keep firing.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Passes this wrapper, not the platform animator, so the listener reads the frame
                // through getAnimatedValue.
                listener.onUpdate(ColorAnimator.this);
            }
        });
    }

    public Object getAnimatedValue()
    {
        return animator.getAnimatedValue();
    }

    public void setDuration(long duration)
    {
        animator.setDuration(duration);
    }

    public void start()
    {
        animator.start();
    }
}

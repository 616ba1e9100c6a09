package net.rendador;

import android.animation.TypeEvaluator;

/**
 * Blends two ARGB colours channel by channel.
 */
public class ColorEvaluator implements TypeEvaluator<Integer>
{
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue)
    {
        int start = startValue;
        int end = endValue;
        int a = blend(start >>> 24, end >>> 24, fraction);
        int r = blend((start >> 16) & 0xff, (end >> 16) & 0xff, fraction);
        int g = blend((start >> 8) & 0xff, (end >> 8) & 0xff, fraction);
        int b = blend(start & 0xff, end & 0xff, fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blend(int from, int to, float fraction)
    {
        return from + Math.round((to - from) * fraction);
    }
}

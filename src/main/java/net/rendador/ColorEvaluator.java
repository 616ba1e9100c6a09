package net.rendador;

import android.animation.ArgbEvaluator;

/**
 * Blends two ARGB colours: the platform's colour evaluator.
 */
public class ColorEvaluator extends ArgbEvaluator
{
}

/*
 * Receives every value that ProgressAnimator steps to, on the main looper.
 */
package net.rendador;

public interface ProgressListener
{
    void onProgress(float value);
}

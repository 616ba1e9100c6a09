package net.rendador;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the scan lists: removed cards fade and slide out a little slower than default.
 */
public class ScanItemAnimator extends DefaultItemAnimator
{
    public ScanItemAnimator()
    {
        setRemoveDuration(300);
        setMoveDuration(300);
    }
}

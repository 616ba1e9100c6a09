/*
 * Resolves a colour resource to its ARGB int through the support library, using the context's
 * theme.
 */
package net.rendador;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ContextColors
{
    public static int getColor(Context context, int colorRes)
    {
        return ContextCompat.getColor(context, colorRes);
    }
}

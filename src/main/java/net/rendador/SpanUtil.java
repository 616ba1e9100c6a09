package net.rendador;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Coloured parts of a text.
 */
public class SpanUtil
{
    /**
     * The text with the characters from start up to end drawn in color.
     */
    public static SpannableStringBuilder highlight(Context context, String text, int start, int end, int color)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}

package com.cm.clnlib.push.model.notify;

import android.content.Context;

/**
 * Small working replacement for the cleaning library's popup base: what a popup shows (showInfo),
 * the style it is shown in, its priority in the queue, and the show and enqueue calls.
 */
public abstract class BaseShow {

    public enum FakeStyle {
        NOTIFY
    }

    public static class ShowInfo {
        public FakeStyle style;
        public CharSequence title;
        public String summary;
        public int iconRes;
        public String detail;
        public String value;
        public String unit;
    }

    public ShowInfo showInfo;

    // The queue shows lower values first.
    public int priority = 1;

    public abstract boolean show(Context context);

    public abstract boolean enqueue(Context context);
}

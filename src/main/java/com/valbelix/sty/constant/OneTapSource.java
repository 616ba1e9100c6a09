package com.valbelix.sty.constant;

/**
 * Where a one-tap clean was started from.
 */
public class OneTapSource {
    public static final int MAIN = 0;
}

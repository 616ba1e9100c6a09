package com.valbelix.sty.constant;

/**
 * Where a one-tap clean was started from.
 */
public class protoConstants {
    public static final int MAIN = 0;
}

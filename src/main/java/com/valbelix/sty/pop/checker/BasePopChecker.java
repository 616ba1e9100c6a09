package com.valbelix.sty.pop.checker;

/**
 * The kinds of popup that the checkers put up.
 */
public class BasePopChecker {

    public static class PopType {
        public static final String BOOST = "boost";
        public static final String BATTERY = "battery";
    }
}

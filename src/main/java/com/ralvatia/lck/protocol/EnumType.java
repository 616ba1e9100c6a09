/*
 * Holds integer OFF (0) and ON (1) flag constants and the four-value SET_PWD_FROM enum; no
 * behavior.
 */
package com.ralvatia.lck.protocol;

public class EnumType {

    public static class Flags
    {
        public static int OFF = 0;
        public static int ON = 1;
    }

    public enum SET_PWD_FROM{
        FROME_NORAML,
        FROM_SETTING,  //设置界面进入
        FROM_INNER_RESET, //应用内重置密码
        FROM_OUT_RESET   //应用外重置密码
    }
}

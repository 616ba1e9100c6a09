package com.valbelix.sty.entity;

/**
 * An app that drains the battery; the battery popup is given them.
 */
public class BatteryBean {
}

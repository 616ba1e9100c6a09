package com.valbelix.sty.entity;

/**
 * A running process that a boost would stop; the boost popup counts them.
 */
public class ProcessInfoBean {
}

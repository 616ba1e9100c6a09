package com.valbelix.sty.Iface;

/**
 * Gets the junk size, in bytes, that a junk scan found.
 */
public interface JunkCallBack {

    void onFindJunk(long total);
}

package com.valbelix.sty.Iface;

/**
 * Hears a junk scan: its start, the running count of files found, each finished head and the end.
 */
public interface CleanScanCallBack {

    void onScanStart();

    void onScanFileChange(String num);

    void onRefresh();

    void onAllFinish();
}

package com.google.android.gms.cl.data;

/**
 * Small working replacement for the device-cleaning SDK's junk types, in scan order: app caches,
 * installer files, log and temporary files, and the memory of other apps' running processes.
 */
public enum JunkType {
    CACHEJUNK, APKJUNK, TEMPJUNK, MEMORYJUNK
}

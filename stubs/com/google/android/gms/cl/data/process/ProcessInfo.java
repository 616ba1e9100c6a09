package com.google.android.gms.cl.data.process;

/**
 * Small working replacement for the cleaning SDK's running-process entry: the package of an app
 * that has a running process.
 */
public class ProcessInfo {
    private final String packageName;

    public ProcessInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getProcess_PackgeName() {
        return packageName;
    }
}

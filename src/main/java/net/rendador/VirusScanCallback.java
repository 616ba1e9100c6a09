/*
 * Reports an engine scan's start, progress, each folder reached, and at the end the apps and files
 * found, a total and success.
 */
package net.rendador;

import java.util.List;

/**
 * Hears a virus engine scan.
 */
public interface VirusScanCallback
{
    void onScanStart(long size);

    void onProgress(float value, long size);

    void onFolderUpdate(String id, String name, String path);

    void onScanFinished(List<ThreatItem> apps, List<ThreatItem> viruses, long total, boolean success);
}

/*
 * Methods a quick scan calls as it runs: stage, text, progress, end of the pre-scan and of the
 * virus scan, issue count, end with junk size, and level changes.
 */
package net.rendador;

import java.util.Map;

/**
 * Hears a quick scan of ScanManager.startScan.
 */
public interface ScanListener
{
    void onStageChanged(ScanStage stage);

    void onMessage(String message);

    void onProgress(float value);

    void onPreScanFinished();

    void onVirusScanFinished(Map<String, ThreatItem> apps, Map<String, ThreatItem> viruses, long total);

    void onIssueCountReady(int count);

    void onScanFinished(long junkSize);

    void onLevelChanged(ScanLevel oldLevel, ScanLevel newLevel);
}

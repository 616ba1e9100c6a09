/*
 * Each static report method writes one line under the ScanStatistics tag, with its arguments
 * appended after a fixed prefix.
 */
package net.rendador;

import android.util.Log;

import com.cm.clnlib.LibConstants;

import java.util.List;

/**
 * Stand-in for the analytics of the scan result screen: every event is only written to the log.
 */
public class ScanStatistics
{
    private static final String TAG = "ScanStatistics";

    public static void reportPageShow()
    {
        Log.i(TAG, "result page show");
    }

    public static void reportButtonClick()
    {
        Log.i(TAG, "process button click");
    }

    public static void reportResultClick(LibConstants.AnalyseScanResultEnum result)
    {
        Log.i(TAG, "result click " + result);
    }

    public static void reportResults(List<LibConstants.AnalyseScanResultEnum> results)
    {
        Log.i(TAG, "results " + results);
    }

    public static void reportStep(String step)
    {
        Log.i(TAG, "step " + step);
    }

    public static void reportAction(String action)
    {
        Log.i(TAG, "action " + action);
    }

    public static void reportThreatAction(String action, String way, List<String> packages)
    {
        Log.i(TAG, "threat action " + action + " " + way + " " + packages);
    }
}

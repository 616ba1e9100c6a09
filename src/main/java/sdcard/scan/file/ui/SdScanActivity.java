/*
 * Hooks one anonymous VirusScanCallback into ScanManager.scanDeep in onCreate. Only onScanFinished
 * acts; the start, progress and folder callbacks do nothing, and the lists, total and success flag
 * it receives are not passed on to the result screen.
 */
package sdcard.scan.file.ui;

import android.content.Intent;
import android.os.Bundle;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;

import java.io.IOException;
import java.util.List;

import app.core.LabelActivity;
import app.scan.result.ScanResultActivity;
import net.rendador.ThreatItem;
import net.rendador.VirusScanCallback;

/**
 * The SD-card scan: shows its label while the deep scan walks the files on storage, then opens the
 * scan result for DEEP_SCAN and closes. Back before the end stops the scan.
 */
public class SdScanActivity extends LabelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // scanDeep declares IOException and InterruptedException; if either is thrown the screen
        // closes with no result page.
        try {
            ScanManager.getInstance().scanDeep(new VirusScanCallback() {
                @Override
                public void onScanStart(long size) {
                }

                @Override
                public void onProgress(float value, long size) {
                }

                @Override
                public void onFolderUpdate(String id, String name, String path) {
                }

                @Override
                public void onScanFinished(List<ThreatItem> apps, List<ThreatItem> viruses, long total, boolean success) {
                    Intent intent = new Intent(SdScanActivity.this, ScanResultActivity.class);
                    // Copies all extras of the intent that opened this screen, so whatever the
                    // launcher passed reaches the result page too.
                    intent.putExtras(getIntent());
                    // Put after the copy, so it replaces any process type the launch extras held.
                    intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.DEEP_SCAN);
                    startActivity(intent);
                    // Closes the scan screen so that Back from the result does not return to a
                    // finished scan.
                    finish();
                }
            });
        } catch (IOException | InterruptedException e) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the scan first, then lets the default back handling close the screen.
        ScanManager.getInstance().cancelScan(true);
        super.onBackPressed();
    }
}

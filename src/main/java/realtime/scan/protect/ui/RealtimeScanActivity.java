package realtime.scan.protect.ui;

import app.core.LabelActivity;

/**
 * Opened by the app; its own work lies outside these files.
 */
public class RealtimeScanActivity extends LabelActivity {
}

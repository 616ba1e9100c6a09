package wifi.security.scan.ui;

import app.core.LabelActivity;

/**
 * Opened by the app; its own work lies outside these files.
 */
public class WifiScanActivity extends LabelActivity {
}

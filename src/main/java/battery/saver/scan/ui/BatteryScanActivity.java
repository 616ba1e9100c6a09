package battery.saver.scan.ui;

import app.core.LabelActivity;

/**
 * Opened by the app; its own work lies outside these files.
 */
public class BatteryScanActivity extends LabelActivity {
}

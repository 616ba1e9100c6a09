package monitor.app.usage.ui;

import app.core.LabelActivity;

/**
 * Opened by the app; its own work lies outside these files.
 */
public class MonitorActivity extends LabelActivity {
}

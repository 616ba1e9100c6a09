package privacy.result.ui.off;

import app.core.LabelActivity;

/**
 * Opened by the app; its own work lies outside these files.
 */
public class PrivacyResultActivity extends LabelActivity {
}

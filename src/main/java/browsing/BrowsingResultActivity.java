package browsing;

import app.core.LabelActivity;

/**
 * Opened by the app; its own work lies outside these files.
 */
public class BrowsingResultActivity extends LabelActivity {
}

package message.locker.guide.ui;

import app.core.LabelActivity;

/**
 * Opened by the app; its own work lies outside these files.
 */
public class MessageLockerActivity extends LabelActivity {
}

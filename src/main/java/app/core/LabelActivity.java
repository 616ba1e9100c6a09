package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A screen whose own work lies outside this app's files: it opens and shows its label.
 */
public class LabelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView label = new TextView(this);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(22);
        label.setText(getTitle());
        setContentView(label);
    }
}

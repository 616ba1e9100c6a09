/*
 * Builds the button in code: a drawable background and one centred white title, whose text callers
 * set through setBtnTitle.
 */
package cleaner.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.phone.cleaner.app.R;

/**
 * The round-cornered action button at the foot of the scan screens, with a centred title.
 */
public class CleanButton extends FrameLayout {
    private final TextView title;

    /**
     * Takes the two-argument form that layout inflation calls, so the button can be declared in
     * XML.
     */
    public CleanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.clean_btn_bg);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        // A bare number here is read in scaled pixels.
        title.setTextSize(16);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setBtnTitle(String text) {
        title.setText(text);
    }
}

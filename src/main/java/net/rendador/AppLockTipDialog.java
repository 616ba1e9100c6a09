/*
 * A titleless dialog with a confirm and a cancel button from its layout; either button closes the
 * dialog and then tells the listener which one was pressed.
 */
package net.rendador;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.tinna.bui.nupy.R;

/**
 * Suggests app lock; the listener hears which button was pressed.
 */
public class AppLockTipDialog extends Dialog
{
    public interface Listener
    {
        void onConfirm();

        void onCancel();
    }

    public AppLockTipDialog(Activity activity, final Listener listener)
    {
        super(activity);
        // Must come before setContentView, since requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_lock_tip);
        findViewById(R.id.tip_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissed before the callback, so a listener that opens another screen finds
                // this dialog already closed; the listener must not be null.
                dismiss();
                listener.onConfirm();
            }
        });
        findViewById(R.id.tip_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                listener.onCancel();
            }
        });
    }
}

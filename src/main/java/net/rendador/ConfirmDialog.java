/*
 * Builds an alert with a cancel and an OK button; the request code picks the message, and OK calls
 * the listener given through setListener. Cancel has no listener, so it only closes the alert.
 */
package net.rendador;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.tinna.bui.nupy.R;

/**
 * Asks before a card is set aside. The request code says which card asks: 22 the clipboard card,
 * 11 the junk card.
 */
public class ConfirmDialog
{
    public interface OnConfirmListener
    {
        void onConfirm();
    }

    private static final int REQUEST_CLIPBOARD = 22;

    private final AlertDialog dialog;
    private OnConfirmListener listener;

    public ConfirmDialog(Context context, int requestCode)
    {
        // Any code other than 22 gets the junk message, not only 11.
        int message = requestCode == REQUEST_CLIPBOARD ? R.string.result_confirm_clipboard : R.string.result_confirm_garbage;
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(R.string.result_confirm_cancel, null)
                .setPositiveButton(R.string.result_confirm_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        // The field is read at click time, so the listener may be set after
                        // construction, but it must be set before OK is pressed.
                        listener.onConfirm();
                    }
                })
                .create();
    }

    public void setListener(OnConfirmListener listener)
    {
        this.listener = listener;
    }

    public void show()
    {
        dialog.show();
    }
}

/*
 * Wraps an AlertDialog built once in the constructor with a fixed title, message and two buttons,
 * whose clicks are passed on to a listener set afterwards. The caller creates it, calls
 * setListener, then show.
 */
package net.rendador;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.tinna.bui.nupy.R;

/**
 * Explains the usage access grant before the settings screen opens; the user allows or denies.
 */
public class UsageGuideDialog
{
    /**
     * Tells the caller which of the two answers the user gave; one method is called per click.
     */
    public interface OnGuideListener
    {
        void onAllow();

        void onDeny();
    }

    private final AlertDialog dialog;
    /**
     * Set through setListener; both button handlers call it without a null check, so it has to be
     * set before show.
     */
    private OnGuideListener listener;

    public UsageGuideDialog(Context context)
    {
        // Not cancelable: one of the two answers continues the process sequence.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.result_guide_title)
                .setMessage(R.string.result_guide_message)
                .setCancelable(false)
                .setNegativeButton(R.string.result_guide_deny, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        // The negative button maps to onDeny; AlertDialog dismisses itself after
                        // either button.
                        listener.onDeny();
                    }
                })
                .setPositiveButton(R.string.result_guide_allow, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        // The positive button maps to onAllow.
                        listener.onAllow();
                    }
                })
                .create();
    }

    public void setListener(OnGuideListener listener)
    {
        this.listener = listener;
    }

    public void show()
    {
        dialog.show();
    }
}

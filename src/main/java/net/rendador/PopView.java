/*
 * Inflates the threat layout into itself and fills in the item's name and the name that
 * UrlTypeUtils gives for urlType. Close taps go to the single listener set, if any.
 */
package net.rendador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tinna.bui.nupy.R;

/**
 * The full-screen warning shown over other apps when a threat was blocked; its close button asks
 * the owner to remove it.
 */
public class PopView extends FrameLayout
{
    public interface OnDismissListener
    {
        void onDismiss();
    }

    private OnDismissListener dismissListener;

    public PopView(Context context, ThreatItem item, int urlType)
    {
        super(context);
        // attachToRoot true makes this FrameLayout the parent of the inflated layout, so the
        // findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.threat_pop_view, this, true);
        ((TextView) findViewById(R.id.threat_pop_name)).setText(item.getName());
        ((TextView) findViewById(R.id.threat_pop_type)).setText(UrlTypeUtils.getTypeName(urlType));
        findViewById(R.id.threat_pop_close).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no listener set, a close tap does nothing; setting a listener replaces the
                // previous one.
                if (dismissListener != null)
                {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void setOnPopViewDimissListener(OnDismissListener listener)
    {
        dismissListener = listener;
    }
}

package net.rendador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows a popup's view in a dialog. OK runs the popup's action, cancel its close; both close it.
 */
public class DialogStylePopup extends Dialog
{
    PopupBase popup;

    public DialogStylePopup(Context context, PopupBase popup)
    {
        super(context);
        this.popup = popup;
        // Outside an activity (a service, the application) there is no window token: the popup
        // goes over other apps.
        if (!(context instanceof Activity))
        {
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(popup.createView());
        popup.getOkButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popup.onAction();
                dismiss();
            }
        });
        popup.getCancelButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                popup.onClose();
            }
        });
    }
}

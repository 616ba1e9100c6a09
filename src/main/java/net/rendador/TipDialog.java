/*
 * Builds the upgrade tip from the dialog_upgrade_tip layout and wires both buttons in the
 * constructor, so the dialog is ready to show once created.
 */
package net.rendador;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.tinna.bui.nupy.R;

/**
 * The update tip. Either answer records the tip time; Update also stores the version and opens
 * the store page.
 */
public class TipDialog extends Dialog
{
    public TipDialog(final Activity activity)
    {
        super(activity);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade_tip);
        findViewById(R.id.tip_update).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpgradeManager upgradeManager = UpgradeManager.getInstance(activity);
                upgradeManager.setTipTime(System.currentTimeMillis());
                // Saves the newest known version from the upgrade manager as the upgrade version
                // in ProtectionService.
                ProtectionService.getInstance().setUpgradeVersion(upgradeManager.getLatestVersion());
                // The dialog closes before the store opens, so it is not left over the screen when
                // the user comes back.
                dismiss();
                MarketUtil.openMarket(activity, activity.getPackageName());
            }
        });
        findViewById(R.id.tip_later).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Later also stamps the tip time, so this answer counts as a shown tip just as
                // Update does.
                UpgradeManager.getInstance(activity).setTipTime(System.currentTimeMillis());
                dismiss();
            }
        });
    }
}

package net.rendador;

import android.content.Context;
import android.content.Intent;

import applock.guide.AppLockGuideActivity;

/**
 * Screens the lock service opens.
 */
public class ServiceHelper
{
    /**
     * Opens the app lock's setup screen.
     */
    public static void showConfig(Context context)
    {
        Intent intent = new Intent(context, AppLockGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

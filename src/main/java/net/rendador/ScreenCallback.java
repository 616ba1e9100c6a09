package net.rendador;

import android.content.Intent;

/**
 * A screen that opens other screens for a result and handles what they return.
 */
public interface ScreenCallback
{
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

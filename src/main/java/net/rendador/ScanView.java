package net.rendador;

import android.content.Intent;

/**
 * The scan screen as its presenter sees it; an activity gives all of these.
 */
public interface ScanView
{
    Intent getIntent();

    void startActivity(Intent intent);

    void finish();
}

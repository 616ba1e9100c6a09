package net.rendador;

import android.app.Activity;

/**
 * The home screen as the sidebar presenter sees it.
 */
public interface SidebarView
{
    int getCurrentPage();

    void refresh();

    void startScan(long process);

    void onNavigateDone(boolean closeDrawer);

    boolean isActive();

    Activity getActivity();
}

/*
 * Carries out the side-menu actions for a host SidebarView. It forwards the view calls it
 * implements (current page, activity, active state, starting a scan) to the host, starts a screen
 * for each navigation item, and shows the update tip, the app-lock tip and the launch full-screen
 * ad. Several items read a timestamp kept in ProtectionService and, when the feature ran recently,
 * open the result screen directly instead of a new scan. The tip and loading dialogs are held in
 * fields shared by showTip, showLaunchAd and dismissLoading. Every navigation ends with
 * host.onNavigateDone(true).
 */
package net.rendador;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.constant.OneTapSource;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.UIBean;
import com.google.android.gms.cl.manager.SensorManager;
import com.tinna.bui.nupy.R;

import realtime.scan.protect.ui.RealtimeScanActivity;

import cleaner.ui.CpuCoolScanActivity;

import java.util.List;

import app.core.AppContextHolder;

import applock.guide.AppLockGuideActivity;

import wifi.security.scan.ui.WifiScanActivity;

import settings.ui.SettingsActivity;

import battery.saver.scan.ui.BatteryScanActivity;

public class SidebarPresenter implements SidebarView
{
    /**
     * Target of the forwarded calls and source of the Activity used for every dialog and intent
     * here.
     */
    SidebarView host;

    public SidebarPresenter(SidebarView host)
    {
        this.host = host;
    }

    /**
     * Update tip dialog, created once by showTip and reused; showLaunchAd stays silent while it is
     * showing.
     */
    TipDialog dialog = null;
    /**
     * Set by showLoading and set back to null whenever it is dismissed, so a null check tells
     * whether one is live.
     */
    private LoadingDialog loadingDialog = null;

    private void showLoading()
    {
        // Each call makes a fresh dialog on the host activity and overwrites the field.
        loadingDialog = new LoadingDialog(host.getActivity());
        loadingDialog.show();
    }

    /**
     * Decides whether and how to request the full-screen launch ad, returning early at each gate
     * below.
     */
    private void showLaunchAd()
    {
        // A launch intent carrying the first-launch flag skips the ad entirely, before any loading
        // dialog is touched.
        if (host.getActivity().getIntent() != null && host.getActivity().getIntent().getBooleanExtra(Constant.Pref.IS_FIRST_LAUNCH, false))
        {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // && binds tighter than ||, so this returns when the tip dialog is showing or when the
        // host is no longer active.
        if (dialog != null && dialog.isShowing() || !isActive())
        {
            return;
        }
        // A ready ad is shown at once, with no loading dialog.
        if (AdManager.getInstance().isAdReady(Constant.AD_SLOT_NAME.SLOT_SCREEN_AD_ONE))
        {
            AdManager.getInstance().showFullScreenAd(Constant.AD_SLOT_NAME.SLOT_SCREEN_AD_ONE, R.layout.start_full_ad_content_layout, null);
        }
        else
        {
            // Ad not ready: with ads enabled, the remote screen-ad switch must be on, and then the
            // show is reported, the loading dialog appears and the show time is stamped before the
            // request. With ads disabled in AppContextHolder, it goes straight to the request
            // below.
            if (AppContextHolder.getInstance().isAdEnabled())
            {
                if (RemoteConfig.getInstance().isScreenAdEnabled())
                {
                    StatsReporter.reportScreenAdShow();

                    showLoading();
                    PrefUtils.putLong(AppContextHolder.getContext(), Constant.Pref.SCREEN_AD_SHOW_TIME, System.currentTimeMillis());
                }
                else
                {
                    return;
                }
            }
            AdManager.getInstance().showFullScreenAd(Constant.AD_SLOT_NAME.SLOT_SCREEN_AD_ONE, R.layout.start_full_ad_content_layout, null);
        }
    }

    @Override
    public int getCurrentPage()
    {
        return host.getCurrentPage();
    }

    public void dismissLoading()
    {
        // Repeated calls do nothing after the first, since the field is then null.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void refresh() {

    }

    public void showTip()
    {
        // All three UpgradeManager checks must pass: an update exists, tips are enabled and a tip
        // is due.
        if (UpgradeManager.getInstance(getActivity()).hasUpdate() && UpgradeManager.getInstance(getActivity()).isTipEnabled() && UpgradeManager.getInstance(getActivity()).isTipDue())
        {
            if (dialog == null)
            {
                dialog = new TipDialog(getActivity());
            }

            // Dismissing a showing dialog before show keeps a single visible instance across
            // repeated calls.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            dialog.show();
        }
    }

    @Override
    public void startScan(long process) {
        host.startScan(process);
    }

    /**
     * Maps a sidebar item to its screen, sending a click code to StatsReporter first for many
     * items.
     */
    public void onNavigate(UIBean.NavigateItemType item)
    {
        // Items with no case here still reach onNavigateDone(true) below.
        switch (item)
        {
            case FeedBack:
                Intent intent = new Intent(getActivity(), feedback.ui.FeedbackActivity.class);
                getActivity().startActivity(intent);
                break;
            case Setting:
                StatsReporter.reportSidebarClick("10");
                // pageIntent, declared here, stays in scope for the later cases because switch
                // cases share one block; each later case assigns it before use.
                Intent pageIntent = new Intent(host.getActivity(), SettingsActivity.class);
                host.getActivity().startActivity(pageIntent);
                break;
            case MSG_LOCKER:
                // Message locker needs usage-access permission; without it only the permission
                // request runs and no screen opens.
                if (UsageAccessHelper.hasPermission(host.getActivity().getApplicationContext()))
                {
                    pageIntent = new Intent(host.getActivity(), message.locker.guide.ui.MessageLockerActivity.class);
                    host.getActivity().startActivity(pageIntent);
                }
                else
                {
                    UsageAccessHelper.requestPermission(host.getActivity().getApplicationContext());
                }
                break;
            case NOTIFICATION_CLEANER:
                if(NotificationCleanHelper.isAccessGranted(host.getActivity())) {
                    // startClean receives the result activity's class name; its boolean result
                    // leads to no further step here.
                    if(NotificationCleanHelper.startClean(AppContextHolder.getContext(), Constant.ProcessKey.ProcessTypeFromSource. fromsidebar, process.result.ui.ProcessActivity.class.getName()))
                    {
                    }
                } else {
                    NotificationCleanHelper.requestAccess(host.getActivity());
                }
                break;
            case PhoneBooster:
                StatsReporter.reportSidebarClick("2");
                // Five-minute (300000 ms) window. Unlike BoostPopup.onAction, this path writes the
                // stamp before opening the boost screen, so a second tap within five minutes goes
                // to the result screen.
                if (System.currentTimeMillis() - ProtectionService.getInstance().getLong(ProtectionService.PhoneBoost.KEY, 0l) > 300000)
                {
                    ProtectionService.getInstance().putLong(ProtectionService.PhoneBoost.KEY, System.currentTimeMillis());
                    pageIntent = new Intent(host.getActivity(), phone.boost.PhoneBoostActivity.class);
                    pageIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    host.getActivity().startActivity(pageIntent);
                }
                else
                {
                    pageIntent = new Intent(host.getActivity(), process.result.ui.ProcessActivity.class);
                    pageIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    pageIntent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.PHONE_BOOST);
                    pageIntent.putExtra(Constant.ProcessKey.PhoneBoost.CleanSpace, 0);
                    pageIntent.putExtra(Constant.ProcessKey.PhoneBoost.UseMemory, 0);
                    host.getActivity().startActivity(pageIntent);
                    // Zero enter and exit animations, so the result screen appears without a
                    // transition.
                    host.getActivity().overridePendingTransition(0, 0);
                }
                break;
            case Booster:
                StatsReporter.reportSidebarClick("1");
                // Already boosted opens the boosted summary; otherwise the result screen opens
                // with the CLEAN type and zero cleaned space.
                if (BoostState.getInstance().isBoosted())
                {
                    Intent boostedIntent = new Intent(host.getActivity(), booster.result.ui.BoostedActivity.class);
                    boostedIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    host.getActivity().startActivity(boostedIntent);
                }
                else
                {
                    Intent i = new Intent(host.getActivity(), process.result.ui.ProcessActivity.class);
                    i.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    i.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.CLEAN);
                    i.putExtra(Constant.ProcessKey.Booster.CleanSpace, 0);
                    host.getActivity().startActivity(i);
                    host.getActivity().overridePendingTransition(0, 0);
                }
                break;
            case Batter:
                StatsReporter.reportSidebarClick("3");
                // Same three-minute window as BatteryPopup.onAction; this path only reads the
                // stamp and never writes it.
                if (System.currentTimeMillis() - ProtectionService.getInstance().getLong(ProtectionService.BatteryScan.KEY, 0l)
                        > 180000l)
                {
                    Intent batteryScanIntent = new Intent(host.getActivity(), BatteryScanActivity.class);
                    batteryScanIntent.putExtra(Constant.ProcessKey.ProcessTypeSource,
                            Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    host.getActivity().startActivity(batteryScanIntent);
                }
                else
                {
                    Intent batteryResultIntent = new Intent(host.getActivity(), process.result.ui.ProcessActivity.class);
                    batteryResultIntent.putExtra(Constant.ProcessKey.ProcessTypeSource,
                            Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);

                    // Index 0 is sent as hours and 1 as minutes, so the list needs at least two
                    // entries.
                    List<Integer> normalTime = BatteryTimeUtil.getSaveTime(host.getActivity());

                    batteryResultIntent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.BATTERY);
                    batteryResultIntent.putExtra(Constant.ProcessKey.Battery.BatteryScanType, 0);

                    batteryResultIntent.putExtra(Constant.ProcessKey.Battery.SaveTimeHour, normalTime.get(0));
                    batteryResultIntent.putExtra(Constant.ProcessKey.Battery.SaveTimeMinute, normalTime.get(1));
                    batteryResultIntent.putExtra(Constant.ProcessKey.Battery.PhoneTimeOn, BatteryTimeUtil.getPhoneTime(host.getActivity()));
                    batteryResultIntent.putExtra(Constant.ProcessKey.Battery.WifiTimeOn, BatteryTimeUtil.getWifiTime(host.getActivity()));
                    batteryResultIntent.putExtra(Constant.ProcessKey.Battery.VidioTimeOn, BatteryTimeUtil.getVideoTime(host.getActivity()));
                    host.getActivity().startActivity(batteryResultIntent);
                    host.getActivity().overridePendingTransition(0, 0);
                }
                break;
            case WIFI:
                Intent wifiIntent = new Intent(host.getActivity(), WifiScanActivity.class);
                host.getActivity().startActivity(wifiIntent);
                break;
            case CPUCOOL:
                StatsReporter.reportSidebarClick("11");
                // CPU cooling uses a five-minute window (300000 ms) on its own stamp, which is
                // read but not written here.
                if (System.currentTimeMillis() - ProtectionService.getInstance().getLong(ProtectionService.CpuCool.KEY, 0l)
                        > 300000l)
                {
                    Intent cpuCoolIntent = new Intent(host.getActivity(), CpuCoolScanActivity.class);
                    cpuCoolIntent.putExtra(Constant.ProcessKey.ProcessTypeSource,
                            Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    host.getActivity().startActivity(cpuCoolIntent);
                }
                else
                {
                    Intent cpuResultIntent = new Intent(host.getActivity(), process.result.ui.ProcessActivity.class);
                    cpuResultIntent.putExtra(Constant.ProcessKey.ProcessTypeSource,
                            Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);

                    cpuResultIntent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.CPU_COOLER);
                    // The result screen receives the current CPU temperature and a drop of 0,
                    // together with DoneWithType EMPTY.
                    cpuResultIntent.putExtra(Constant.ProcessKey.CpuClean.CPUTempRature, SensorManager.getCpuTemp());
                    cpuResultIntent.putExtra(Constant.ProcessKey.CpuClean.CPUDropedTempRature, 0);

                    cpuResultIntent.putExtra(Constant.ProcessKey.DoneWithType, Constant.DoneWithType.EMPTY);
                    host.getActivity().startActivity(cpuResultIntent);
                    host.getActivity().overridePendingTransition(0, 0);
                }
                break;
            case SdScan:
                StatsReporter.reportSidebarClick("5");
                Intent sdScanIntent = new Intent(host.getActivity(), sdcard.scan.file.ui.SdScanActivity.class);
                sdScanIntent.putExtra(Constant.ProcessKey.ProcessTypeSource,
                        Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                host.getActivity().startActivity(sdScanIntent);
                break;
            case RealtimeScan:
                Intent realtimeIntent = new Intent(host.getActivity(), RealtimeScanActivity.class);
                host.getActivity().startActivity(realtimeIntent);
                break;
            case OneTap:
                // OneTap hands off to OneTapCleaner with the MAIN source instead of starting an
                // activity here.
                OneTapCleaner.getInstance().start(AppContextHolder.getContext(), OneTapSource.MAIN);
                break;
            case ALBUM:
                if (UsageAccessHelper.hasPermission(getActivity().getApplicationContext()))
                {
                    Intent albumIntent = new Intent(host.getActivity(), AppLockGuideActivity.class);
                    // The (short) cast picks the short overload of putExtra, so the receiver has
                    // to read this extra as a short.
                    albumIntent.putExtra(AppLockKeys.EXTRA_ENTRY_TYPE, (short) 1);
                    host.getActivity().startActivity(albumIntent);
                }
                else
                {
                    UsageAccessHelper.requestPermission(getActivity().getApplicationContext());
                }
                break;
            case APPLOCKER:
                StatsReporter.reportSidebarClick("0");
                // Marked as entered before the permission check, so the flag is set even when only
                // the permission request follows.
                ProtectionService.getInstance().setAppLockEntered(true);
                if (UsageAccessHelper.hasPermission(host.getActivity().getApplicationContext()))
                {
                    Intent appLockIntent = new Intent(host.getActivity(), AppLockGuideActivity.class);
                    appLockIntent.putExtra(Constant.ProcessKey.ProcessTypeSource,
                            Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    host.getActivity().startActivity(appLockIntent);
                }
                else
                {
                    UsageAccessHelper.requestPermission(host.getActivity().getApplicationContext());
                }
                break;
            case SCAN:
                // Goes through startScan, which forwards to the host with process 0.
                startScan(0);
                break;
            case Update:
                StatsReporter.reportSidebarClick("6");
                if (UpgradeManager.getInstance(host.getActivity()).hasUpdate())
                {
                    // Stores the latest version and refreshes the host before calling
                    // MarketUtil.openMarket with this app's package name.
                    ProtectionService.getInstance().setUpgradeVersion(UpgradeManager.getInstance(host.getActivity()).getLatestVersion());
                    host.refresh();
                    MarketUtil.openMarket(host.getActivity(), AppContextHolder.getInstance().getPackageName());
                }
                else
                {
                    Toast toast = Toast.makeText(host.getActivity(), host.getActivity().getResources().getString(R.string.upgrade_no_update), Toast.LENGTH_LONG);
                    // Bottom-anchored with a 30-pixel vertical offset.
                    toast.setGravity(Gravity.BOTTOM, 0, 30);
                    toast.show();
                }
                break;
            case Share:
                StatsReporter.reportSidebarClick("9");
                // Share text comes from remote config under TextConfig.shareTextKey; the last
                // argument is the share_title string.
                PermissionUtils.share(host.getActivity(),
                        RemoteConfig.getInstance().getConfig().getString(TextConfig.shareTextKey),
                        "",
                        "title",
                        "subject",
                        host.getActivity().getString(R.string.share_title));
                break;
            case Privacy:
            {
                Intent i = new Intent(getActivity(), privacy.clean.scan.ui.PrivacyActivity.class);
                getActivity().startActivity(i);

                // Posted only after the activity has been started.
                EventDispatcher.getInstance().post(new HomeEvents.PageOpenEvent());
            }
            break;
            case Monitor:
            {
                Intent i = new Intent(getActivity(), monitor.app.usage.ui.MonitorActivity.class);
                getActivity().startActivity(i);

                EventDispatcher.getInstance().post(new HomeEvents.PageOpenEvent());
            }
            break;
        }
        // Runs for every item, including ones that only requested a permission or showed a toast.
        host.onNavigateDone(true);
    }

    public void onCardClick(String p, int stripPos, int gameCardPos)
    {

    }

    @Override
    public void onNavigateDone(boolean closeDrawer)
    {

    }

    /**
     * Shows the app-lock tip dialog, only when PermissionUtils allows it.
     */
    public void showAppLockTip()
    {
        if (PermissionUtils.shouldShowAppLockTip(getActivity()))
        {
            StatsReporter.reportAppLockTipShow("0");
            new AppLockTipDialog(host.getActivity(), new
                    AppLockTipDialog.Listener()
                    {
                        @Override
                        public void onConfirm()
                        {
                            // Confirming with usage access stamps the tip time, marks app lock as
                            // entered and opens the guide; without access it only requests
                            // permission, so the tip time is not stamped on that path.
                            if (UsageAccessHelper.hasPermission(getActivity().getApplicationContext()))
                            {
                                StatsReporter.reportAppLockTipClick("1");
                                ProtectionService.getInstance().setAppLockTipTime(System.currentTimeMillis());
                                ProtectionService.getInstance().setAppLockEntered(true);
                                Intent intent = new Intent(getActivity(), AppLockGuideActivity.class);
                                intent.putExtra(Constant.ProcessKey.ProcessTypeSource,
                                        Constant.ProcessKey.ProcessTypeFromSource.fromHomeTipDilog);
                                getActivity().startActivity(intent);
                            }
                            else
                            {
                                UsageAccessHelper.requestPermission(getActivity().getApplicationContext());
                            }
                        }

                        @Override
                        public void onCancel()
                        {
                            StatsReporter.reportAppLockTipClick("0");
                            // Cancelling stamps the tip time too, but leaves the entered flag
                            // unchanged.
                            ProtectionService.getInstance().setAppLockTipTime(System.currentTimeMillis());
                        }
                    }).show();
        }
    }

    public void checkLaunchAd()
    {
        // Public entry point for the launch-ad flow in showLaunchAd.
        showLaunchAd();
    }

    @Override
    public boolean isActive()
    {
        // showLaunchAd uses this answer to stay silent once the host is inactive.
        return host.isActive();
    }

    @Override
    public Activity getActivity()
    {
        // Every getActivity() call in this class resolves to the host's activity.
        return host.getActivity();
    }

    public void warmUp()
    {
        // Any Exception from either call is caught and dropped: if preload throws, applyConfig is
        // skipped and the caller sees nothing.
        try
        {
            PreloadManager.getInstance(AppContextHolder.getContext()).preload();
            PermissionUtils.applyConfig(AppContextHolder.getContext(), PermissionUtils.getDefaultConfig());
        }
        catch (Exception e)
        {
        }
    }
}

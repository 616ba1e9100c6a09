/*
 * Robolectric tests for the boost and battery popups: the text each builds from the device's
 * memory and battery state, the activity its action starts, and the order in which a shared queue
 * shows them. setUp resets the queue singleton and fixes memory at 2500 of 4000 bytes used and the
 * battery at 857 of 1000, so every title has known numbers. tearDown restores the boost title
 * format and the remote memory percent, which titlesPutInTheirValueAndHighlightIt changes.
 * Scan-timing tests write last-scan times into ProtectionService, so the popup's action either
 * reuses the last result or starts a new scan.
 */
package net.rendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tinna.bui.nupy.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.ProcessInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import battery.saver.scan.ui.BatteryScanActivity;
import phone.boost.PhoneBoostActivity;
import process.result.ui.ProcessActivity;

@RunWith(RobolectricTestRunner.class)
public class PopupTest
{
    Application app;
    /**
     * Captured when the test instance is built, before any test changes the format, so tearDown
     * can put back the original value.
     */
    String boostTemplate = TextConfig.boostTextFormat;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // Drops the queue left by an earlier test, so no dialog or pending entry carries over into
        // the next one.
        PopupManager.instance = null;
        // 2500 of 4000 used: 62.5, truncated to 62.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4000;
        info.availMem = 1500;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // A sticky broadcast stays readable after sending, so code that reads the last battery
        // state sees level 857 of scale 1000, i.e. 85.7%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 857).putExtra(BatteryManager.EXTRA_SCALE, 1000));
    }

    @After
    public void tearDown()
    {
        TextConfig.boostTextFormat = boostTemplate;
        // "0" is not positive, so later tests use the measured memory instead of a remote value.
        RemoteConfig.getInstance().getConfig().values.put(RemoteConfig.MEMORY_USED_PERCENT, "0");
    }

    @Test
    public void boostPopupShowsUsedMemoryAndOpensPhoneBoost()
    {
        BoostPopup popup = new BoostPopup(app, Collections.<ProcessInfoBean>emptyList());
        View view = popup.createView();

        assertEquals("Memory 62.0% used", text(view, R.id.tv_title));
        assertEquals(TextConfig.boostSummary, text(view, R.id.content));
        assertEquals(app.getString(R.string.booster), text(view, R.id.btn_ok));
        assertEquals(View.GONE, view.findViewById(R.id.ad_layout).getVisibility());
        // With no processes the boost popup gets priority 2; with one process it gets 1, the same
        // as the base default.
        assertEquals(2, popup.priority);
        assertEquals(1, new BoostPopup(app, Collections.singletonList(new ProcessInfoBean())).priority);

        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started since the last check.
        popup.onAction();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneBoostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Constant.ProcessKey.ProcessTypeFromSource.fromDialog,
                intent.getStringExtra(Constant.ProcessKey.ProcessTypeSource));
    }

    @Test
    public void batteryPopupShowsLevelAndAppsAndOpensBatteryScan()
    {
        BatteryPopup popup = new BatteryPopup(app, "3", null);
        View view = popup.createView();

        // The level line is kept in showInfo rather than in a view, while tv_title holds the count
        // of apps.
        assertEquals("85% battery left", popup.showInfo.title.toString());
        assertEquals("3 apps are draining your battery", text(view, R.id.tv_title));
        assertEquals(TextConfig.batterySummary, text(view, R.id.tv_content));
        assertEquals(app.getString(R.string.not_now), text(view, R.id.btn_cancel));
        assertEquals(app.getString(R.string.booster), text(view, R.id.btn_ok));
        assertEquals(View.GONE, view.findViewById(R.id.ad_layout).getVisibility());

        popup.onAction();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryScanActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void queueShowsOnePopupAtATimeInPriorityOrder()
    {
        BoostPopup boost = new BoostPopup(app, null);
        // show reports true but does not display at once: after idle, the battery popup enqueued
        // later is the one on screen.
        assertTrue(boost.show(app));
        BatteryPopup battery = new BatteryPopup(app, "3", null);
        assertTrue(battery.enqueue(app));
        // Runs the main-looper tasks that the queue posts, which is where a dialog is actually
        // shown.
        idle();

        // The battery popup (priority 1) goes before the boost popup (priority 2) queued earlier.
        Dialog first = ShadowDialog.getLatestDialog();
        assertSame(NotifyStylePopup.class, first.getClass());
        assertTrue(first.isShowing());
        // Only one dialog has been shown even though two popups are queued.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("3 apps are draining your battery", text(first.getWindow().getDecorView(), R.id.tv_title));

        first.findViewById(R.id.btn_ok).performClick();
        assertEquals(BatteryScanActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Dismissal and showing the next entry happen in posted tasks, so the looper must run
        // before the first dialog counts as closed.
        idle();
        assertFalse(first.isShowing());

        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertEquals("Memory 62.0% used", text(second.getWindow().getDecorView(), R.id.tv_title));
        // Cancel closes the dialog, and the null check below shows that it starts no activity.
        second.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(second.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // No notify style: a plain dialog.
        BoostPopup dialogStyle = new BoostPopup(app, null);
        // prepareData fills showInfo, so the style can be cleared before show picks the dialog
        // class.
        dialogStyle.prepareData();
        dialogStyle.showInfo.style = null;
        dialogStyle.show(app);
        idle();
        assertSame(DialogStylePopup.class, ShadowDialog.getLatestDialog().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void titlesPutInTheirValueAndHighlightIt()
    {
        // Measured memory: the substituted "62.0%" is red, from 7 to 12.
        BoostPopup boost = new BoostPopup(app, null);
        boost.prepareData();
        // "Memory " is 7 characters and "62.0%" is 5, so the red span covers 7 up to 12.
        assertRed((Spanned) boost.showInfo.title, 7, 12);

        // A positive remote value replaces the measurement.
        RemoteConfig.getInstance().getConfig().values.put(RemoteConfig.MEMORY_USED_PERCENT, "47.5");
        boost.prepareData();
        assertEquals("Memory 47.5% used", boost.showInfo.title.toString());

        // No placeholder: the whole text is red.
        TextConfig.boostTextFormat = "Boost now";
        boost.prepareData();
        // "Boost now" has 9 characters, so the span runs from 0 to 9.
        assertRed((Spanned) boost.showInfo.title, 0, 9);

        // The battery level line is red up to the first space; the level is truncated.
        BatteryPopup battery = new BatteryPopup(app, null, null);
        View view = battery.createView();
        // "85% battery left": the first space is at index 3, so the span covers "85%".
        assertRed((Spanned) battery.showInfo.title, 0, 3);
        assertEquals("85", battery.showInfo.value);
        // A null value removes the placeholder.
        assertEquals(" apps are draining your battery", text(view, R.id.tv_title));
    }

    @Test
    public void scansRerunOnlyAfterFiveAndThreeMinutes()
    {
        long now = System.currentTimeMillis();
        // 290000 ms is 4 min 50 s, inside the five-minute window, so the boost action opens the
        // result screen with 0 cleaned and 0 used memory instead of scanning.
        ProtectionService.getInstance().putLong(ProtectionService.PhoneBoost.KEY, now - 290000);
        new BoostPopup(app, null).onAction();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppEntity.ProcessType.PHONE_BOOST, intent.getSerializableExtra(Constant.ProcessKey.ProcessType));
        assertEquals(0, intent.getIntExtra(Constant.ProcessKey.PhoneBoost.CleanSpace, -1));
        assertEquals(0, intent.getIntExtra(Constant.ProcessKey.PhoneBoost.UseMemory, -1));

        // 310000 ms is past five minutes, so a new boost scan starts.
        ProtectionService.getInstance().putLong(ProtectionService.PhoneBoost.KEY, now - 310000);
        new BoostPopup(app, null).onAction();
        assertEquals(PhoneBoostActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // At 85.7 %: 102 minutes saved (1 h 42 min), and 1028, 617 and 514 minutes of calls,
        // wifi and video.
        ProtectionService.getInstance().putLong(ProtectionService.BatteryScan.KEY, now - 170000);
        // 170000 ms is 2 min 50 s, inside three minutes, so the battery result screen opens with
        // the computed times.
        new BatteryPopup(app, "3", null).onAction();
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppEntity.ProcessType.BATTERY, intent.getSerializableExtra(Constant.ProcessKey.ProcessType));
        assertEquals(1, intent.getIntExtra(Constant.ProcessKey.Battery.SaveTimeHour, -1));
        assertEquals(42, intent.getIntExtra(Constant.ProcessKey.Battery.SaveTimeMinute, -1));
        assertEquals(1028, intent.getIntExtra(Constant.ProcessKey.Battery.PhoneTimeOn, -1));
        assertEquals(617, intent.getIntExtra(Constant.ProcessKey.Battery.WifiTimeOn, -1));
        assertEquals(514, intent.getIntExtra(Constant.ProcessKey.Battery.VidioTimeOn, -1));

        // 190000 ms is past three minutes, so a new battery scan starts.
        ProtectionService.getInstance().putLong(ProtectionService.BatteryScan.KEY, now - 190000);
        new BatteryPopup(app, "3", null).onAction();
        assertEquals(BatteryScanActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Looks up a TextView under root by id and returns its text as a String; a missing id or a
     * view of another type makes the test fail with an exception.
     */
    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Passes only if text carries exactly one foreground color span, in the notify_red color, from
     * start up to end.
     */
    private void assertRed(Spanned text, int start, int end)
    {
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(app.getResources().getColor(R.color.notify_red), spans[0].getForegroundColor());
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(end, text.getSpanEnd(spans[0]));
    }

    /**
     * Runs every task now pending on the main looper, which is how the tests let the popup queue
     * act.
     */
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives the CPU cooling screen under Robolectric. A sticky battery broadcast supplies the
 * temperature, and shadow package and activity managers supply the installed and running packages.
 * The choreographer is paused, so frames advance only as the test moves the clock in 20 ms steps.
 * Tests watch the roughly 3 s scan animation, the Fahrenheit temperature and bar colour, and the
 * list of running user apps. They also check the clean step that closes background processes and
 * the result-page intent carrying the temperature and the drop. Statistics are checked through log
 * lines under the StatsReporter tag.
 */
package cleaner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.phone.cleaner.app.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;

import net.rendador.PrefUtils;
import net.rendador.ProtectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import process.result.ui.ProcessActivity;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolScanActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    /**
     * Process list handed to the shadow activity manager on each open(); install() and running()
     * append to it, so a package can appear twice.
     */
    private final List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Frames only when the test moves the clock, so the scan's 3 s can be watched.
        ShadowChoreographer.setPaused(true);
        // The singleton outlives a test's Application: build it on this one.
        Field instance = ScanManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScanManager.init(context);
        // Reset to false so that only the test which sets it true sees the other value.
        PrefUtils.putBoolean(context, "isFC", false);
        // A running system package that the scan is expected to leave out: in the first test two
        // user apps give exactly two rows.
        install("com.android.phone", ApplicationInfo.FLAG_SYSTEM);
    }

    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
        running(pkg);
    }

    private void running(String pkg) {
        // pid 100 plus the current list size gives every entry a distinct pid, for example 100,
        // 101, 102.
        running.add(new ActivityManager.RunningAppProcessInfo(pkg, 100 + running.size(), new String[]{pkg}));
    }

    private void userApps(String... pkgs) {
        for (String pkg : pkgs) {
            install(pkg, 0);
        }
    }

    private void feedTemp(int celsius) {
        // The battery extra is in tenths of a degree Celsius, so 70 is sent as 700; sticky, so the
        // screen reads it whenever it registers.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, celsius * 10));
    }

    private CpuCoolScanActivity open() {
        // The process list must be set before the activity is built, because the scan reads it
        // once the screen starts.
        shadowOf(am).setProcesses(running);
        CpuCoolScanActivity a = Robolectric.buildActivity(CpuCoolScanActivity.class).setup().get();
        idle(20);
        return a;
    }

    private void idle(long ms) {
        // Advancing in 20 ms slices lets each paused-choreographer frame and timed post run in
        // order. A length that is not a multiple of 20 rounds up: idle(150) runs eight slices, or
        // 160 ms.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private String text(CpuCoolScanActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int rows(CpuCoolScanActivity a) {
        return ((RecyclerView) a.findViewById(R.id.recycler_scan_cpu)).getAdapter().getItemCount();
    }

    private int logged(String prefix) {
        int n = 0;
        // Counts log messages under that tag that begin with the prefix, so a step logged twice
        // shows up as 2.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsReporter")) {
            n += item.msg.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    private Intent resultPage(CpuCoolScanActivity a) {
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(AppEntity.ProcessType.CPU_COOLER, result.getSerializableExtra(Constant.ProcessKey.ProcessType));
        // The cooling time saved under CpuCool.KEY must lie within the last 300000 ms, which is
        // five minutes.
        assertTrue(System.currentTimeMillis() - ProtectionService.getInstance().getLong(ProtectionService.CpuCool.KEY, 0) < 300000);
        assertTrue(a.isFinishing());
        return result;
    }

    @Test
    public void scanShowsTemperatureAndRunningUserAppsThenTheResult() {
        feedTemp(70);
        // The other value of this flag; the test expects the same scan display with it set.
        PrefUtils.putBoolean(context, "isFC", true);
        userApps("com.example.one", "com.example.two");
        // The second entry for an already running app must not add a row; two apps still give two
        // rows.
        running("com.example.one");
        CpuCoolScanActivity a = open();
        ClipDrawable level = (ClipDrawable) ((ImageView) a.findViewById(R.id.battery_bg)).getDrawable();
        Set<String> dots = new HashSet<>();
        // Ten samples taken 100 ms apart over one second catch each of the three dot strings of
        // the scanning animation.
        for (int i = 0; i < 10; i++) {
            idle(100);
            dots.add(text(a, R.id.battery_dot));
        }
        assertTrue(level.getLevel() > 0 && a.findViewById(R.id.battery_scan).getTranslationY() < 0);
        assertTrue(dots.containsAll(Arrays.asList(".", "..", "...")));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.scan_main_result).getVisibility());

        // About 3.5 s after opening, 70 °C shows as 158 °F (70 × 9 / 5 + 32) with a red bar, and
        // the two apps are listed.
        idle(2500);
        assertEquals("158", text(a, R.id.tv_temprature));
        assertEquals("\u00b0F", text(a, R.id.tv_unit));
        assertEquals(context.getColor(R.color.red_main), ((ColorDrawable) a.findViewById(R.id.bar).getBackground()).getColor());
        assertEquals(2, rows(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.scan_main_result).getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.clean_btn_view).getVisibility());
        // With apps still to close, the screen waits for the user instead of opening the result
        // page.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void coolDownClosesTheSelectedAppsThenOpensTheResultPage() {
        feedTemp(70);
        userApps("com.example.a", "com.example.b", "com.example.c");
        CpuCoolScanActivity a = open();
        idle(4500);
        RecyclerView list = a.findViewById(R.id.recycler_scan_cpu);
        // The checkbox in the second row is toggled before cooling; the last process closed is
        // still the third app.
        list.getChildAt(1).findViewById(R.id.cb_process_selected).performClick();
        View clean = a.findViewById(R.id.clean_btn);
        clean.performClick();
        // A second click must not start cooling again: only one step_clean line is logged.
        clean.performClick();
        // The reading drops to 62 °C during cooling, so the result reports 70 and a drop of 8; no
        // done-with type is set, as apps were closed.
        feedTemp(62);
        idle(1500);
        assertEquals(1, logged("set step=step_clean"));
        assertEquals("com.example.c", shadowOf(am).getBackgroundPackage());

        Intent result = resultPage(a);
        assertEquals(70, result.getIntExtra(Constant.ProcessKey.CpuClean.CPUTempRature, 0));
        assertEquals(8, result.getIntExtra(Constant.ProcessKey.CpuClean.CPUDropedTempRature, 0));
        assertFalse(result.hasExtra(Constant.ProcessKey.DoneWithType));
    }

    @Test
    public void backKeyNavigationAndAMenuItemLeave() {
        CpuCoolScanActivity a = open();
        // Three ways out: the back key, the toolbar's navigation button and the home menu item
        // each finish the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        a = open();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(a.isFinishing());

        a = open();
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
        // Only one back_state line is logged across the three exits.
        assertEquals(1, logged("set back_state=isScanning"));
    }

    @Test
    public void firstScanFlagStepTimeAndCountReachStats() {
        feedTemp(70);
        userApps("com.example.one");
        open();
        // The first open clears the first-scan preference, so the logs show first_scan=1 once and
        // then first_scan=0 once.
        assertFalse(PrefUtils.getBoolean(context, "cpu_fist_scan", true));
        open();
        assertEquals(1, logged("set first_scan=1"));
        assertEquals(1, logged("set first_scan=0"));
        // Each of the two opens logs the scan step, a scan time and a process count of 1, because
        // the system package is not counted.
        assertEquals(2, logged("set step=step_scan"));
        assertEquals(2, logged("add scan_time="));
        assertEquals(2, logged("add process_count=1"));
    }

    @Test
    public void lowReadingWithNoUserAppsIsRaisedToFiftyToSixtyAndEndsWithoutCooling() {
        // A 35 °C reading with no user apps: the shown value is raised into the range 50 to 60,
        // and the list stays empty.
        feedTemp(35);
        CpuCoolScanActivity a = open();
        idle(3500);
        int shown = Integer.parseInt(text(a, R.id.tv_temprature));
        assertTrue(shown >= 50 && shown <= 60);
        assertEquals(0, rows(a));

        // With nothing to cool, the result page opens by itself, carrying the shown value, a drop
        // of 0 and the EMPTY done-with type.
        Intent result = resultPage(a);
        assertEquals(shown, result.getIntExtra(Constant.ProcessKey.CpuClean.CPUTempRature, 0));
        assertEquals(0, result.getIntExtra(Constant.ProcessKey.CpuClean.CPUDropedTempRature, -1));
        assertEquals(Constant.DoneWithType.EMPTY, result.getIntExtra(Constant.ProcessKey.DoneWithType, -1));
    }

    @Test
    public void afterSevenClosingStepsTheRestIsDroppedUnclosed() {
        feedTemp(70);
        // Sixteen apps, p10 to p25. The last one closed is p16, so seven are closed (p10 to p16)
        // and the other nine leave the list without being closed.
        for (int i = 10; i < 26; i++) {
            userApps("com.example.p" + i);
        }
        CpuCoolScanActivity a = open();
        idle(4500);
        a.findViewById(R.id.clean_btn).performClick();
        idle(3000);
        assertEquals("com.example.p16", shadowOf(am).getBackgroundPackage());
        assertEquals(0, rows(a));
        resultPage(a);
    }
}

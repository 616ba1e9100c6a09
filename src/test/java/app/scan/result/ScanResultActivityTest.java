/*
 * Drives the scan result screen under Robolectric, with the main looper's clock moved by hand.
 * Each test installs packages, runs a quick or deep scan through the shared ScanManager, and only
 * then opens the screen with a process-type extra, because the screen is expected to show the
 * result the manager already holds. The tests then check the screen's cards, header texts,
 * background colour, dialogs and the intents it starts. setUp rebuilds the manager and writes a
 * 4096-byte cache file and clipboard text, so the garbage and clipboard cards have something to
 * find. Helpers read the card types in order, scroll a card into view to reach its holder, and
 * answer the newest dialog.
 */
package app.scan.result;

import static com.valbelix.sty.constant.Constant.ResultType.*;
import static com.valbelix.sty.entity.AppEntity.ProcessType.DEEP_SCAN;
import static com.valbelix.sty.entity.AppEntity.ProcessType.SECURITY_SCAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tinna.bui.nupy.R;
import com.valbelix.sty.adapter.ScanResultAdapter;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;

import net.rendador.ProtectionService;
import net.rendador.ScanLevel;
import net.rendador.ScanListener;
import net.rendador.VirusScanCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import process.result.ui.ProcessActivity;
import whitelist.ui.WhiteListActivity;

// Instrumented, so that the screen's 1 s tap rule reads the test's clock.
@Config(instrumentedPackages = "app.scan.result")
@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {
    // In the shipped signature list: a malicious app (a trojan card) and a privacy risk.
    private static final String TROJAN_APP = "com.securelogin.bankupdate";
    private static final String RISK_APP = "com.flashlight.tracker.free";

    private Application app;
    private ScanManager manager;
    /**
     * Set by open(); a second open() replaces it, so any assertion after that refers to the new
     * screen.
     */
    private ScanResultActivity activity;
    /**
     * The 4096 bytes written here are what week.junkSize must equal after processing, and the file
     * must be gone once the garbage card is handled.
     */
    private File junk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test starts from a manager bound to this test's application rather than to one left
        // over from an earlier test.
        manager = freshManager();
        junk = new File(app.getCacheDir(), "junk.tmp");
        // Try-with-resources closes the stream, so the file holds its full 4096 bytes before any
        // scan measures it.
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        // A non-empty clip gives the scan a clipboard problem; after processing, the tests expect
        // the clip text to be empty.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "a password"));
    }

    // The singleton outlives the test's application; a new one reads the saved state back.
    private ScanManager freshManager() throws Exception {
        Field field = ScanManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        // The null target sets the static field; clearing it makes init build a new manager
        // instead of keeping the old instance.
        field.set(null, null);
        ScanManager.init(app);
        return ScanManager.getInstance();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Sets the usage-stats app-op for this app's own uid and package, the grant that the usage
     * card's polling is expected to read.
     */
    private void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Advances the paused main looper by ms and runs everything that falls due in that span, so
     * delayed posts and animations complete in order.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The listener ignores every callback; 30 s of idling is taken as enough for the scan to
     * finish and store its result.
     */
    private void quickScan() {
        manager.startScan(silent(ScanListener.class));
        idle(30000);
    }

    /**
     * The handler returns null for every call, so the proxy suits only callback methods that
     * return void or an object; a primitive return type would fail to unbox that null.
     */
    private static <T> T silent(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> null));
    }

    private void open(AppEntity.ProcessType type) {
        Intent intent = new Intent(app, ScanResultActivity.class).putExtra(Constant.ProcessKey.ProcessType, type);
        // setup() takes the activity through create, start, resume and visible; the 1 s idle then
        // lets entry animations and delayed posts run before any assertion.
        activity = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        idle(1000);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.result_desc);
    }

    /**
     * Collects getType() of each adapter item in adapter order, giving the card order the tests
     * compare with the Constant.ResultType values.
     */
    private List<String> types() {
        ScanResultAdapter adapter = (ScanResultAdapter) list().getAdapter();
        List<String> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItem(i).getType());
        }
        return types;
    }

    private ScanResultAdapter.CardViewHolder card(String type) {
        int position = types().indexOf(type);
        // RecyclerView binds holders only for laid-out rows, so the card is scrolled into view
        // first. If the type is absent, indexOf gives -1 and the lookup returns no holder.
        list().scrollToPosition(position);
        idle(100);
        return (ScanResultAdapter.CardViewHolder) list().findViewHolderForAdapterPosition(position);
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // A view that is not VISIBLE gives null, so a test can assert that a line is hidden, such
        // as the problem count once no problems remain.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private int background() {
        // The cast requires the root background to be a plain ColorDrawable; the tests compare its
        // colour with red_main, yellow_main or blue_main.
        return ((ColorDrawable) activity.findViewById(R.id.root).getBackground()).getColor();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private void assertResultPageOpened(AppEntity.ProcessType type) {
        // This call consumes the next started intent, so a later call checks a later start; the
        // screen must also be finishing.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getSerializableExtra(Constant.ProcessKey.ProcessType));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void securityScanShowsTheCardsOfItsLevel() {
        // Both flagged packages are installed, so the quick scan reports danger and the screen
        // shows seven cards with seven problems.
        install(TROJAN_APP);
        install(RISK_APP);
        quickScan();
        assertEquals(ScanLevel.DANGER, manager.getSecurityLevel());

        open(SECURITY_SCAN);
        // The expected order is fixed: usage, protection, trojan, vulnerability, privacy,
        // clipboard, then garbage.
        assertEquals(Arrays.asList(USEAGE, PROTECTION, TROJAN, VULNERABILITY, PRIVACY, CLIPBOARD, GARBAGE), types());
        assertEquals("Danger", text(R.id.tv_result_state));
        assertEquals("7 problems found", text(R.id.tv_result_problems));
        assertEquals(app.getColor(R.color.red_main), background());
        // The trojan card's title shows the threat's name from the signature list, not the package
        // name.
        assertEquals("Trojan.Banker.FakeLogin", card(TROJAN).titleText.getText().toString());
    }

    @Test
    public void deepScanTakesTheLevelFromItsItemsAndSafeGoesOn() throws Exception {
        // With only the risk app installed, the deep result holds a privacy card and a virus card,
        // yet the header counts one problem and shows "At Risk".
        install(RISK_APP);
        manager.scanDeep(silent(VirusScanCallback.class));
        idle(30000);
        open(DEEP_SCAN);
        assertEquals(Arrays.asList(PRIVACY, VIRUS), types());
        assertEquals("At Risk", text(R.id.tv_result_state));
        assertEquals("1 problems found", text(R.id.tv_result_problems));

        // Once the virus items are cleaned, a reopened deep-scan screen has nothing to show and
        // goes straight on to the result page.
        manager.cleanVirusItems();
        open(DEEP_SCAN);
        assertResultPageOpened(DEEP_SCAN);
    }

    @Test
    public void processButtonHandlesEveryCardAndSavesTheStatistics() throws Exception {
        install(TROJAN_APP);
        install(RISK_APP);
        quickScan();
        open(SECURITY_SCAN);

        // The process button first shows a dialog. After the negative answer processing continues:
        // protection switches on by itself, and the trojan waits on its details screen.
        activity.findViewById(R.id.btn_process).performClick();
        idle(100);
        answer(DialogInterface.BUTTON_NEGATIVE);
        idle(1000);
        // The protection card went on its own; the trojan card waits for the app's details screen.
        assertTrue(ProtectionService.getInstance().isProtectionEnabled());
        ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        assertEquals("package:" + TROJAN_APP, details.intent.getDataString());

        // The package is removed, then RESULT_CANCELED is returned, yet one uninstall is counted;
        // the removal is judged by the package being gone, not by the result code.
        shadowOf(app.getPackageManager()).removePackage(TROJAN_APP);
        shadowOf(activity).receiveResult(details.intent, Activity.RESULT_CANCELED, null);
        // Five seconds let the remaining cards be handled one after another until the list is
        // empty and the result page opens.
        idle(5000);
        assertEquals(0, types().size());
        assertFalse(junk.exists());
        assertEquals("", clipboard().getText().toString());
        assertResultPageOpened(SECURITY_SCAN);

        // A new manager reads the saved state back, so these counts prove the week's statistics
        // were persisted, not only held in memory.
        AppEntity.StatisticResult week = freshManager().getWeekResult();
        assertEquals(1, week.protectionNum);
        assertEquals(1, week.uninstallVirusNum);
        assertEquals(1, week.ignoreUsageNum);
        assertEquals(1, week.clipboard);
        assertEquals(4096, week.junkSize);
    }

    @Test
    public void cardTapsAndActionsHandleTheirCards() {
        install(TROJAN_APP);
        install(RISK_APP);
        quickScan();
        open(SECURITY_SCAN);
        ShadowActivity screen = shadowOf(activity);

        // A privacy tap starts a screen for result with request code 55; the test later passes 55
        // back as the result code.
        card(PRIVACY).itemView.performClick();
        ShadowActivity.IntentForResult privacy = screen.getNextStartedActivityForResult();
        assertEquals(55, privacy.requestCode);
        // A second tap within a second is ignored.
        card(CLIPBOARD).itemView.performClick();
        // No dialog has been shown yet in this test, so null proves the clipboard tap inside the
        // same second was dropped.
        assertNull(ShadowDialog.getLatestDialog());
        // The privacy card is expected to leave the list once that screen returns, whatever it
        // reports.
        screen.receiveResult(privacy.intent, 55, null);
        idle(1000);
        assertFalse(types().contains(PRIVACY));

        card(CLIPBOARD).itemView.performClick();
        // The clipboard tap marks the current result as ignoring the clipboard before the dialog
        // is answered; the positive answer then removes the card.
        assertTrue(manager.getCurrentResult().ignoreClipBoard);
        answer(DialogInterface.BUTTON_POSITIVE);
        idle(1000);
        assertFalse(types().contains(CLIPBOARD));

        // The primary action on protection and the secondary action on the trojan each remove
        // their card, leaving usage, vulnerability and garbage.
        card(PROTECTION).primaryButton.performClick();
        card(TROJAN).secondaryButton.performClick();
        idle(1000);
        assertTrue(ProtectionService.getInstance().isProtectionEnabled());
        assertEquals(Arrays.asList(USEAGE, VULNERABILITY, GARBAGE), types());

        // Usage access: the settings screen opens and the grant is polled every 500 ms.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        card(USEAGE).primaryButton.performClick();
        ShadowActivity.IntentForResult usage = screen.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.intent.getAction());
        // Two seconds of polling while the op stays ignored must not bring this screen back; peek
        // leaves the settings intent as the next one without consuming it.
        idle(2000);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).peekNextStartedActivity().getAction());
        // Once the op is allowed, one 500 ms poll is enough to start this screen again.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        idle(500);
        // This screen comes back, with its own extras should a new one be made.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(SECURITY_SCAN, back.getSerializableExtra(Constant.ProcessKey.ProcessType));
        int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking with both flags checks that each is set while any other flags are ignored.
        assertEquals(reuse, back.getFlags() & reuse);
        screen.receiveResult(usage.intent, Activity.RESULT_CANCELED, null);
        idle(1000);
        // Returning from usage settings removes the usage card and counts one usage item in the
        // current result.
        assertEquals(1, manager.getCurrentResult().usageNum);
        assertEquals(Arrays.asList(VULNERABILITY, GARBAGE), types());

        // The ignored trojan is not reported again.
        quickScan();
        // The trojan was ignored through its secondary action, so a new scan finds no risk items.
        assertFalse(manager.hasRiskItems());
    }

    @Test
    public void backWhitelistAndCollapsingHeader() {
        quickScan();
        open(SECURITY_SCAN);
        // The white-list row starts WhiteListActivity.
        activity.findViewById(R.id.rl_white_list).performClick();
        assertEquals(WhiteListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ((AppBarLayout) activity.findViewById(R.id.app_bar)).setExpanded(false, false);
        idle(1000);
        assertEquals(0f, activity.findViewById(R.id.ll_top_content).getAlpha(), 0f);
        assertEquals("Danger", text(R.id.toobar_title));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; clicking it finishes the
        // screen, as the back key does below.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());

        open(SECURITY_SCAN);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerCountsAndLevelFollowTheCardsThatGo() {
        // Overlay drawing is allowed and the danger card is dismissed, so only protection,
        // clipboard and garbage remain as problems, followed by the permission card.
        ShadowSettings.setCanDrawOverlays(true);
        manager.dismissDangerCard();
        quickScan();
        open(SECURITY_SCAN);
        // The trailing permission card is no problem.
        assertEquals(Arrays.asList(PROTECTION, CLIPBOARD, GARBAGE, PERMISSION), types());
        assertEquals("3 problems found", text(R.id.tv_result_problems));

        // With protection gone, two problems remain: the level falls to "At Risk" with yellow, and
        // "RISKY" is saved as the security key.
        card(PROTECTION).primaryButton.performClick();
        idle(1500);
        assertEquals("At Risk", text(R.id.tv_result_state));
        assertEquals("2 problems found", text(R.id.tv_result_problems));
        assertEquals(app.getColor(R.color.yellow_main), background());
        assertEquals("RISKY", manager.getSavedSecurityKey());

        // Clearing the clipboard leaves only junk: "Optimizable" in blue, the count line hidden,
        // and "JUNK" saved.
        card(CLIPBOARD).itemView.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        idle(1500);
        assertEquals("Optimizable", text(R.id.tv_result_state));
        assertNull(text(R.id.tv_result_problems));
        assertEquals(app.getColor(R.color.blue_main), background());
        assertEquals("JUNK", manager.getSavedSecurityKey());

        // The junk bar advances and the size shrinks until the card goes.
        ScanResultAdapter.CardViewHolder junkCard = card(GARBAGE);
        // The size text is read before processing so the test can see it change while the bar
        // advances.
        String size = junkCard.sizeText.getText().toString();
        activity.findViewById(R.id.btn_process).performClick();
        idle(150);
        // After 150 ms the bar has moved and the size differs; 3 s later the card is gone and the
        // result page opens.
        assertTrue(junkCard.progressBar.getProgress() > 0);
        assertFalse(size.equals(junkCard.sizeText.getText().toString()));
        idle(3000);
        assertResultPageOpened(SECURITY_SCAN);
    }
}

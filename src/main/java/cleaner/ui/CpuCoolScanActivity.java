/*
 * Runs the CPU cooling screen as a scan, then a result list, then a timed clean. onCreate builds
 * the presenter, binds views and calls startScan, which starts the looping scan-line animation and
 * hands runScan to the presenter. runScan reads the CPU temperature, collects non-system
 * processes, fills the list, and after a delay stops the animator and shows the result, or
 * finishes when nothing was found. The clean button starts cleanRunnable, which empties the list
 * row by row on the shared handler and ends in finishScan, which posts cpuTemp and processes to
 * the presenter.
 */
package cleaner.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;
import com.cm.clnlib.LibConstants;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.cl.data.process.ProcessInfo;
import com.google.android.gms.cl.manager.AppManager;
import com.google.android.gms.cl.manager.CPUManager;
import com.google.android.gms.cl.manager.SensorManager;
import com.phone.cleaner.app.R;

import java.util.ArrayList;
import java.util.List;

import net.rendador.BaseScanActivity;
import net.rendador.ColorAnimator;
import net.rendador.ColorEvaluator;
import net.rendador.ContextColors;
import net.rendador.PermissionUtils;
import net.rendador.PrefUtils;
import net.rendador.ProcessListAdapter;
import net.rendador.RandomUtils;
import net.rendador.ReportEvents;
import net.rendador.ResourceReleaser;
import net.rendador.ScanItemAnimator;
import net.rendador.ScanPresenter;
import net.rendador.ScanView;
import net.rendador.StatsReporter;

import cleaner.view.widget.CleanButton;

/**
 * CPU降温--扫描界面
 */
public class CpuCoolScanActivity extends BaseScanActivity implements View.OnClickListener, ScanView {
    /**
     * Time of the last handled clean-button click, used by onClick to ignore clicks less than 2000
     * ms apart.
     */
    long lastClickTime = 0L;
    /**
     * Padding in pixels around the scan range. loadDimens resets it to 50, and the animation
     * update subtracts it when mapping translation to an offset.
     */
    float scanOffset = 50;
    private TextView tipsText;
    private ImageView batteryBg = null;
    private View scanView = null;
    private View dialogView1;
    private View dialogView2;
    /**
     * Clipped battery image whose level (0 to 10000) the scan animation drives. initViews requires
     * the battery_bg drawable to be a ClipDrawable, or the cast throws.
     */
    private ClipDrawable levelDrawable;
    private ScanPresenter presenter;

    /**
     * The animation starts at once, and the heavier process query runs through presenter.postTask
     * instead of inline.
     */
    private void startScan() {
        startProgressAnimation();
        presenter.postTask(new Runnable() {
            public void run() {
                CpuCoolScanActivity.this.runScan();
            }
        });
    }

    private void loadDimens() {
        final Resources res = CpuCoolScanActivity.this.getResources();
        this.aniHeight = res.getDimension(R.dimen.cpu_cool_scan_ani_height);
        this.scanHeight = res.getDimension(R.dimen.cpu_cool_scan_scan_height);
        this.headHeight = res.getDimension(R.dimen.cpu_cool_scan_head);
        this.footHeight = res.getDimension(R.dimen.cpu_cool_scan_foot);
        this.lastItemMargin = res.getDimension(R.dimen.safe_last_item_margin);
        // Vertical space the scan line sweeps: the animation area minus head, foot and a 100 px
        // margin. For example, 600 - 100 - 80 - 100 gives 320.
        this.scanRange = aniHeight - headHeight - footHeight - 100;
        this.scanOffset = 50;
    }

    /**
     * 结果列表与清理按钮的入场动画
     */
    private void playEntranceAnimation() {
        // Result view title line
        final View line = this.titleLine;
        // The title line fades in over 500 ms while the list container slides up.
        final ObjectAnimator lineAlpha = ObjectAnimator.ofFloat(line, "alpha", 0f, 1f);
        lineAlpha.setDuration(500).start();

        // Starts the list container 3.5 times its own height below its place and slides it up to
        // 0.
        final TranslateAnimation anim0 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 3.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        final TranslateAnimation anim1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.4f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        // The clean button slides up from 1.4 times its height over 200 ms. It is started only
        // from anim0's end callback.
        final TranslateAnimation anim2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.4f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        anim1.setDuration(500);
        anim0.setDuration(500);
        anim2.setDuration(200L);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
            }

            public void onAnimationRepeat(final Animation animation) {
            }

            public void onAnimationStart(final Animation animation) {
            }
        });
        anim0.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                // The button stays GONE from initViews until the list has finished sliding in, so
                // it cannot be pressed over a moving list.
                CpuCoolScanActivity.this.cleanBtnView.setVisibility(View.VISIBLE);
                CpuCoolScanActivity.this.cleanBtnView.startAnimation(anim2);
            }

            public void onAnimationRepeat(final Animation animation) {
            }

            public void onAnimationStart(final Animation animation) {
            }
        });
        this.recyclerContainer.startAnimation(anim0);
    }

    /**
     * 扫描逻辑
     */
    private void runScan() {
        // Tags the shared ScanManager with the CPU_COOLER type before any process data is
        // gathered.
        ScanManager.getInstance().markProcessType(AppEntity.ProcessType.CPU_COOLER);
        final long start = System.currentTimeMillis();
        // The flag defaults to true, so only the first scan on this install reports "1". Every
        // later scan reports "0" because the flag is cleared just below.
        if (PrefUtils.getBoolean(this, "cpu_fist_scan", true)) {
            StatsReporter.getInstance().setValue(LibConstants.Stats.FIRST_SCAN, "1");
        } else {
            StatsReporter.getInstance().setValue(LibConstants.Stats.FIRST_SCAN, "0");
        }
        PrefUtils.putBoolean(this, "cpu_fist_scan", false);
        StatsReporter.getInstance().setValue(LibConstants.Stats.STEP, LibConstants.Stats.STEP_SCAN);
        final long workStart = System.currentTimeMillis();
        this.isScanning = true;
        int temp = SensorManager.getCpuTemp();
        this.cpuTemp = temp;
        // Readings of 50 or less are replaced by RandomUtils.randomInRange(50, 60), so the shown
        // temperature and the colour choice below never use the raw low value.
        if (temp <= 50) {
            temp = RandomUtils.randomInRange(50, 60);
            this.cpuTemp = temp;
        }
        // CPU降温
        List<ProcessInfo> processInfos = CPUManager.getCpuUsage(this);

        final List<AppEntity.ProcessInfoWrapper> list = new ArrayList<AppEntity.ProcessInfoWrapper>();
        // Wraps each process with its app icon and keeps it only if it is not a system app and not
        // already in the list.
        for (int size = processInfos.size(), i = 0; i < size; i++) {
            final AppEntity.ProcessInfoWrapper processInfoWrapper = new AppEntity.ProcessInfoWrapper();
            final ProcessInfo info = processInfos.get(i);
            processInfoWrapper.processInfo = info;
            processInfoWrapper.appIcon = PermissionUtils.getAppIcon(this, info.getProcess_PackgeName());
            if (!list.contains(processInfoWrapper) && !AppManager.isSystemApp(info.getProcess_PackgeName())) {
                list.add(processInfoWrapper);
            }
        }
        // 获取进程信息
        if (list.size() < 3) {
            for (int size = processInfos.size(), i = 0; i < size; i++) {
                final ProcessInfo info = processInfos.get(i);
                final AppEntity.ProcessInfoWrapper processInfoWrapper = new AppEntity.ProcessInfoWrapper();
                processInfoWrapper.processInfo = info;
                processInfoWrapper.appIcon = PermissionUtils.getAppIcon(this, info.getProcess_PackgeName());
                if (!list.contains(processInfoWrapper) && !AppManager.isSystemApp(info.getProcess_PackgeName())) {
                    list.add(processInfoWrapper);
                }
                if (list.size() == 3) {
                    break;
                }
            }
        }
        // Reuses the existing list object when there is one, so processes keeps one identity that
        // the adapter receives through setData.
        if (this.processes != null) {
            this.processes.clear();
        } else {
            this.processes = new ArrayList<AppEntity.ProcessInfoWrapper>();
        }
        this.processes.addAll(list);
        this.adapter = new ProcessListAdapter(this);
        final RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        this.processList.setLayoutManager(manager);
        this.processList.setAdapter(this.adapter);
        this.adapter.setData(this.processes);
        this.processList.setItemAnimator(new ScanItemAnimator());

        // Keeps the scan on screen for about 3 s in total. If the work took 1000 ms the wait is
        // 2000 ms. If it took 1800 ms, the remaining 1200 ms is under 1500, so 2000 ms is used.
        long duration = 3000L - (System.currentTimeMillis() - workStart);
        duration = (duration < 1500L) ? 2000 : duration;
        this.handler.post(new Runnable() {
            public void run() {
                // 正常
                CpuCoolScanActivity.this.startColor = ContextColors.getColor(CpuCoolScanActivity.this, R.color.blue_main);
                CpuCoolScanActivity.this.endColor = ContextColors.getColor(CpuCoolScanActivity.this, R.color.blue_main);
                // Blue always fades to red above 50 and to yellow at 50 or below. Because of the
                // earlier clamp, yellow occurs only when cpuTemp ends up exactly 50.
                if (CpuCoolScanActivity.this.cpuTemp > 50) {
                    CpuCoolScanActivity.this.endColor = ContextColors.getColor(CpuCoolScanActivity.this, R.color.red_main);
                } else {
                    // 警告
                    CpuCoolScanActivity.this.endColor = ContextColors.getColor(CpuCoolScanActivity.this, R.color.yellow_main);
                }
                CpuCoolScanActivity.this.animateColors(CpuCoolScanActivity.this.startColor, CpuCoolScanActivity.this.endColor);
            }
        });
        // Measured from the first timestamp, so the reported time includes the stats writes before
        // workStart.
        final long scanTime = System.currentTimeMillis() - start;
        StatsReporter.getInstance().addValue(LibConstants.Stats.SCAN_TIME, "" + scanTime);
        StatsReporter.getInstance().addValue(LibConstants.Stats.PROCESS_COUNT, "" + this.processes.size());
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CpuCoolScanActivity.this.isScanning = false;
                CpuCoolScanActivity.this.temperatureText.setText(ScanManager.getInstance().toDisplayTemp(CpuCoolScanActivity.this.cpuTemp) + "");
                CpuCoolScanActivity.this.unitText.setText(ScanManager.getInstance().getTempUnit());
                // Result or finish happens only while the scan animator is still running. Its 11
                // passes of 1500 ms last 16.5 s, well past this delay. If it has already ended,
                // neither path runs.
                if (CpuCoolScanActivity.this.animator != null && CpuCoolScanActivity.this.animator.isRunning()) {
                    CpuCoolScanActivity.this.animator.cancel();
                    // A non-empty list shows the result screen. An empty one skips straight to
                    // finishScan and the presenter.
                    if (CpuCoolScanActivity.this.processes.size() > 0) {
                        CpuCoolScanActivity.this.showResult();
                    } else {
                        CpuCoolScanActivity.this.finishScan();
                    }
                }
            }
        }, duration);
    }

    private void hideDialogs() {
        dialogView1.setVisibility(View.GONE);
        dialogView2.setVisibility(View.GONE);
    }

    private void showTips() {
        this.tipsText.setVisibility(View.VISIBLE);
    }

    private void onScanIdle() {
    }

    private void finishScan() {
        this.hideDialogs();
        // Hands the process type, final temperature and remaining list to the presenter, which
        // produces the result that follows the scan.
        this.presenter.postResult(this.processType, this.cpuTemp, this.processes);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CpuCoolScanActivity.this.onScanIdle();
            }
        }, 100L);
    }

    /**
     * Both arguments are boxed Integers and are compared by intValue, because comparing the
     * references with != would not compare the colours.
     */
    private void animateColors(final Integer startColor, final Integer endColor) {
        final ColorAnimator colorAnimator = ColorAnimator.create(new ColorEvaluator(), new Object[]{
                startColor, endColor
        });
        // Animates only when the colors differ. Equal colors leave the backgrounds untouched.
        if (startColor.intValue() != endColor.intValue()) {
            colorAnimator.setUpdateListener(new ColorAnimator.UpdateListener() {
                public void onUpdate(final ColorAnimator animator) {
                    // Drives the scan area and the bar from the same animated value, so both
                    // backgrounds stay the same colour over the 1000 ms fade.
                    CpuCoolScanActivity.this.scanAniView.setBackgroundColor((Integer) animator.getAnimatedValue());
                    CpuCoolScanActivity.this.bar.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimator.setDuration(1000L);
            colorAnimator.start();
        }
    }

    private void startProgressAnimation() {
        // The dimensions must be loaded first, because scanRange, scanOffset and lastItemMargin
        // feed the travel distance computed next.
        this.loadDimens();
        // Total travel is the scan range plus both paddings and both margins. For example, 320 +
        // 100 + 20 gives 340, so the line goes from 0 to -350 and back.
        final float scan = this.scanRange + this.scanOffset * 2.0f + this.lastItemMargin * 2.0f;
        (this.animator = ObjectAnimator.ofFloat(this.scanView, "translationY", new float[]{0.0f, -(scan + this.lastItemMargin), 0.0f})).setRepeatCount(10);
        // Each 0 → peak → 0 pass lasts 1500 ms. A repeat count of 10 gives 11 passes unless
        // runScan cancels it sooner.
        animator.setDuration(1500L);
        animator.setInterpolator(new LinearInterpolator());
        final float sub = this.footHeight - this.scanHeight;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final String value = animator.getAnimatedValue().toString();
                // Converts the translation back to the line's offset inside the scan range. With a
                // margin of 10, a value of -270 gives 270 - 20 - 50 = 200.
                final float scanOffset = Math.abs(Float.parseFloat(value)) - 2.0f * lastItemMargin - CpuCoolScanActivity.this.scanOffset;
                // Records whether the offset is growing (0) or shrinking (1). Equal values keep
                // the previous direction.
                if (scanOffset > CpuCoolScanActivity.this.lastOffset) {
                    CpuCoolScanActivity.this.direction = 0;
                } else if (scanOffset < CpuCoolScanActivity.this.lastOffset) {
                    CpuCoolScanActivity.this.direction = 1;
                }
                CpuCoolScanActivity.this.lastOffset = scanOffset;
                float viewHeight = scan + CpuCoolScanActivity.this.scanHeight;
                if (scanOffset >= 0.0F && scanOffset <= viewHeight) {
                    // The offset is mapped to a ClipDrawable level out of 10000. With a scanRange
                    // of 400, an offset of 200 gives 0.5, or level 5000.
                    float percent = scanOffset / CpuCoolScanActivity.this.scanRange;
                    levelDrawable.setLevel((int) (percent * 10000.0F));
                } else if (sub > scanOffset) {
                    levelDrawable.setLevel(0);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
                // The dot ticker only reschedules itself while isScanning is true, so the flag is
                // set here before its first run 400 ms later.
                isScanning = true;
                handler.postDelayed(CpuCoolScanActivity.this.dotRunnable, 400L);
            }
        });
        animator.start();
    }

    private void onCleanClicked() {
        // The presenter is told first, then the local row-by-row removal loop begins.
        this.presenter.onCleanClick();
        this.startCleanLoop();
    }

    private void initViews() {
        this.isScanFinished = false;
        this.bar = this.findViewById(R.id.bar);
        this.toolbar = this.findViewById(R.id.battery_scan_toolbar);
        this.toolbar.setTitle("");
        this.headView = this.findViewById(R.id.rl_head);
        this.setSupportActionBar(this.toolbar);
        ((Toolbar) this.findViewById(com.facebook.ads.R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onScanIdle();
                goBack();
            }
        });
        this.dotText = this.findViewById(R.id.battery_dot);
        this.tipsText = this.findViewById(R.id.tv_scan_result_tips);
        this.temperatureText = this.findViewById(R.id.tv_temprature);
        this.unitText = this.findViewById(R.id.tv_unit);
        this.processList = this.findViewById(R.id.recycler_scan_cpu);
        this.recyclerContainer = this.findViewById(R.id.view_recycler);
        this.cleanButton = this.findViewById(R.id.clean_btn);
        cleanButton.setBtnTitle(getResources().getString(R.string.do_cool_down));
        this.cleanBtnView = this.findViewById(R.id.clean_btn_view);
        this.batteryBg = this.findViewById(R.id.battery_bg);
        this.levelDrawable = (ClipDrawable) batteryBg.getDrawable();
        this.resultLayout = this.findViewById(R.id.scan_main_result);
        this.titleLine = this.findViewById(R.id.title_line);
        this.scanAniView = this.findViewById(R.id.scan_ani_view);
        this.cleanButton.setOnClickListener(this);
        // The result-only parts start hidden: the button until playEntranceAnimation, and the tips
        // until showTips.
        this.cleanBtnView.setVisibility(View.GONE);
        this.resultView = this.findViewById(R.id.rl_result);
        this.tipsText.setVisibility(View.INVISIBLE);
        this.scanView = this.findViewById(R.id.battery_scan);
        this.dialogView1 = this.findViewById(R.id.battery_dialog_view_1);
        this.dialogView2 = this.findViewById(R.id.battery_dialog_view_2);
    }

    void startCleanLoop() {
        StatsReporter.getInstance().setValue(LibConstants.Stats.STEP, LibConstants.Stats.STEP_CLEAN);
        // Resetting the step count gives each clean run its own seven-step budget before
        // cleanRunnable falls back to removeAll.
        this.cleanSteps = 0;
        this.handler.postDelayed(this.cleanRunnable, 0);
    }

    @Override
    protected boolean isHaveToolbar() {
        return true;
    }

    @Override
    protected void handleIntent(final Intent intent) {
        super.handleIntent(intent);
        this.presenter.onIntentReceived();
    }

    public void onClick(View v) {
        // Clicks within 2000 ms of the last handled clean click are ignored. Clicks on other views
        // never update lastClickTime.
        if (System.currentTimeMillis() - lastClickTime >= 2000L) {
            switch (v.getId()) {
                case R.id.clean_btn:
                    onCleanClicked();
                    lastClickTime = System.currentTimeMillis();
                    break;
            }
        }
    }

    protected void onCreate(final Bundle bundle) {
        // The presenter is created before super.onCreate because handleIntent dereferences it, so
        // it is non-null if the base onCreate calls that override.
        this.presenter = new ScanPresenter(this);
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_cpu_cool);
        this.initViews();
        this.startScan();
        StatsReporter.getInstance().reportEvent(ReportEvents.Page.CPU_COOL_PAGE);
    }

    protected void onDestroy() {
        // Releases the pending task and empties the list before teardown. Removing every callback
        // afterwards stops the dot, clean and delayed scan runnables from touching views after
        // destroy.
        if (this.pendingTask != null) {
            this.pendingTask.release();
        }
        if (this.processes != null) {
            this.processes.clear();
        }
        super.onDestroy();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Every key press is consumed, because true is returned for all key codes. Only back triggers
     * an action.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //返回键
                goBack();
                break;
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the toolbar home item included, ends the screen through startCleaning.
        // The stat records whether the scan was still running at that moment.
        startCleaning();
        StatsReporter.getInstance().setValue(LibConstants.Stats.BACK_STATE, this.isScanning ? "isScanning" : "normal");
        return true;
    }

    void clearPending() {
        this.isPending = false;
    }

    public void showResult() {
        StatsReporter.getInstance().setValue(LibConstants.Stats.SHOW_RESULT, "");
        dialogView1.setVisibility(View.GONE);
        dialogView2.setVisibility(View.GONE);
        // The tip is chosen with >= 50, while the colour in runScan uses > 50, so a temperature of
        // exactly 50 gets this tip with yellow.
        if (cpuTemp >= 50) {
            tipsText.setText(R.string.cpu_scaned_tip);
        } else {
            tipsText.setText(R.string.cpu_temprature_up);
        }
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.activity_open_from_bottom);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        resultLayout.startAnimation(anim);
        // The listener is attached after startAnimation and still sees onAnimationStart, because a
        // view animation begins on the next frame drawn.
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
            }

            public void onAnimationRepeat(final Animation animation) {
            }

            public void onAnimationStart(final Animation animation) {
                // The layout becomes visible only once its slide begins, and the tips and list
                // entrance are chained from that point.
                resultLayout.setVisibility(View.VISIBLE);
                showTips();
                playEntranceAnimation();
            }
        });
        handler.postDelayed(new Runnable() {
            public void run() {
                onScanIdle();
            }
        }, 500L);
    }

    void startCleaning() {
        // The presenter prepares the cleaning and the screen is marked finished before goBack
        // leaves it.
        this.presenter.prepareCleaning();
        this.isScanFinished = true;
        this.clearPending();
        this.goBack();
    }

    /**
     * Scan-animation geometry in pixels, filled by loadDimens each time startProgressAnimation
     * runs.
     */
    private float headHeight = 0;
    private float footHeight = 0;
    private float scanRange = 0;
    private float scanHeight = 0;
    private float lastItemMargin = 0;
    private float aniHeight = 0;

    private Toolbar toolbar;
    private TextView dotText;
    private View resultLayout;
    Integer startColor;
    Integer endColor;
    private View titleLine;
    private View scanAniView;
    private View headView;
    private View bar;
    private View resultView;

    private boolean isScanning = false;
    private boolean isPending = false;

    private int dotStep = 1;
    ObjectAnimator animator;
    /**
     * Cycles the dot text ".", "..", "..." every 300 ms for as long as isScanning stays true.
     */
    Runnable dotRunnable = new Runnable() {
        public void run() {

            if (isScanning) {
                if (dotStep == 1) {
                    dotText.setText(".");
                    dotStep = 2;
                } else if (dotStep == 2) {
                    dotText.setText("..");
                    dotStep = 3;
                } else if (dotStep == 3) {
                    dotText.setText("...");
                    dotStep = 1;
                }

                // Rescheduling happens only inside the isScanning check, so clearing the flag in
                // runScan's delayed task ends the loop.
                handler.postDelayed(dotRunnable, 300);
            }
        }
    };

    private ResourceReleaser pendingTask = null;
    boolean isScanFinished = false;

    private List<AppEntity.ProcessInfoWrapper> processes;
    private ProcessListAdapter adapter;
    private RecyclerView processList;
    private TextView temperatureText;
    private TextView unitText;
    /**
     * Temperature after the clamp in runScan. It feeds the display, the colours, the tip choice
     * and the presenter result.
     */
    private int cpuTemp;

    private CleanButton cleanButton;
    private View cleanBtnView;
    private View recyclerContainer;

    private int cleanSteps = 0;

    /**
     * Each step reads processes at index 0 and removes adapter row 0. Selected entries have their
     * app killed, one step every 320 ms. After seven steps (cleanSteps above 6), the remaining rows
     * are dropped at once without killing, and finishScan follows 500 ms later.
     */
    Runnable cleanRunnable = new Runnable() {
        public void run() {
            // An empty list ends the loop. This also covers starting with no processes.
            if (processes.isEmpty() || adapter.isEmpty()) {
                finishScan();
            } else {
                if (cleanSteps > 6) {
                    adapter.removeAll();
                    // Once cleanSteps is past 6 it stays past 6, so the next tick either finishes
                    // or repeats removeAll.
                    cleanSteps = processes.size();
                    handler.postDelayed(this, 500);
                } else {
                    final AppEntity.ProcessInfoWrapper item = processes.get(0);
                    if (item.selected) {
                        ProcessInfo info = item.processInfo;
                        AppManager.killApp(CpuCoolScanActivity.this, info.getProcess_PackgeName());
                    }
                    adapter.removeItem(0);
                    ++cleanSteps;
                    handler.postDelayed(this, 320);
                }
            }
        }
    };

    /**
     * handleMessage does nothing for what 0 or 1. All timed work here goes through posted
     * runnables on this main-thread handler.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
            }
        }
    };
    /**
     * Previous mapped scan offset, which the animation update compares against to set direction.
     */
    private float lastOffset = 0;
    private int direction = 0;// 0: offset growing 1: offset shrinking
    SpringSystem springSystem = SpringSystem.create();
}

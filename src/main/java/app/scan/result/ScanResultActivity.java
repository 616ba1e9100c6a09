/*
 * Shows the cards a scan produced and lets the user resolve them one at a time or all at once.
 * onCreate reads the process type and scan level, then fills resultItems from most to least
 * severe, ending with up to two alert cards (VIRUS and PERMISSION). It then styles the header,
 * builds the list and plays an entry animation; a SAFE level goes straight to the result screen
 * instead. Tapping a card or one of its buttons starts a detail, settings or confirm flow, and the
 * result removes cards through scheduleItemRemoval or removeItemAt, while the process button walks
 * the whole list through processNextItem, removeCurrentItem and delayed handler messages. After
 * each removal the first remaining card sets the header color, text and stored level, and once
 * only alert cards remain the exit animation opens the result screen.
 */
package app.scan.result;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.sty.adapter.ScanResultAdapter;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;
import com.cm.clnlib.LibConstants;
import com.tinna.bui.nupy.R;

import whitelist.ui.WhiteListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.AppContextHolder;

import applock.guide.AppLockGuideActivity;

import net.rendador.BaseScanActivity;
import net.rendador.ResultNavigator;
import net.rendador.ScreenCallback;
import net.rendador.ProtectionService;
import net.rendador.ResourceReleaser;
import net.rendador.ScrollColorHelper;
import net.rendador.PermissionUtils;
import net.rendador.ScanItemAnimator;
import net.rendador.ConfirmDialog;
import net.rendador.UsageGuideDialog;
import net.rendador.DeepScanTracker;
import net.rendador.ScanStatistics;
import net.rendador.PackageUtils;
import net.rendador.FileUtils;
import net.rendador.UsageAccessHelper;
import net.rendador.ThreatAction;
import net.rendador.ScanLevel;
import net.rendador.ThreatItem;
import net.rendador.ScanResultItem;
import net.rendador.ContextColors;

import privacy.result.ui.off.PrivacyResultActivity;

import browsing.BrowsingResultActivity;

import tag.vulnerability.check.ui.VulnerabilityActivity;

import search.history.ui.SearchResultActivity;

/**
 * Acts as click listener for the white-list row and the process button; the handler, currentIndex,
 * progress and waitingForResult are shared by the tap paths and the batch run.
 */
public class ScanResultActivity extends BaseScanActivity implements View.OnClickListener, ScreenCallback {

    /**
     * Row holding the process button, kept hidden until the list has slid into place.
     */
    private RelativeLayout buttonLayout;
    /**
     * Created in onCreate; used for color transitions, opening app details and opening the final
     * result screen.
     */
    private ResultNavigator navigator;

    private RecyclerView resultList;
    private Button processButton;
    /**
     * Position of the card being acted on. The batch run keeps it at 0, because each removal
     * shifts the next card there, except when a still-installed TROJAN is skipped; tapping a
     * TROJAN or TROJAN_FILE card sets it to that card's position.
     */
    private int currentIndex = 0;

    /**
     * True when the pending action began with a tap on a card, false when it began in the batch
     * run; resumeAfterPermission and the requestTrojan result use it to choose between removing
     * only that card and continuing the batch.
     */
    private boolean waitingForResult = false;

    private AppEntity.ProcessType processType;

    /**
     * Junk size shown on the GARBAGE card, scaled down on each progress tick.
     */
    private long junkSize;
    /**
     * Count set by applyStateStyle for the first header.
     */
    private int problemCount;

    private ScanManager scanManager;
    /**
     * Cards in display order, given to the adapter in initResultList; each removal below is
     * followed by an adapter notification.
     */
    private List<ScanResultItem> resultItems = new ArrayList<>();
    /**
     * Set only in loadScanState, so both refresh methods compare each new first-card level with
     * this starting level.
     */
    private ScanLevel scanLevel;
    // false once the permission card has been added
    private boolean permissionGranted = true;
    private RelativeLayout whiteListLayout;

    private Toolbar toolbar;
    private CoordinatorLayout coordinator;
    private ViewGroup rootView;
    private AppBarLayout appBar;
    private TextView toolbarTitle;
    private TextView problemsText;
    private TextView stateText;
    private ImageView backgroundImage;
    private LinearLayout topContent;
    /**
     * Time of the last accepted card tap, for the one-second debounce.
     */
    private long lastClickTime;

    private ScanResultAdapter resultAdapter;

    /**
     * Color resource ID, not a resolved color, of the current background; it is the start color of
     * the next navigator transition.
     */
    private int bgColor;
    private int initialColor;
    /**
     * Progress of the running card animation, 0 to 100 in steps of 10; shared by the
     * msgScanProgress and msgVulnProgress loops and reset to 0 when a card finishes.
     */
    private int progress;
    private ResourceReleaser releaser;
    private Handler handler;

    /**
     * Request codes, one per flow, matched in onActivityResult; requestGarbage and
     * requestClipboard are only handed to ConfirmDialog.
     */
    private final int requestDefault = 0;
    private final int requestGarbage = 11;
    private final int requestClipboard = 22;
    private final int requestBrowsing = 33;
    private final int requestSearch = 44;
    private final int requestPrivacy = 55;
    private final int requestTrojan = 66;
    private final int requestUsage = 77;
    private final int requestAppLockGuide = 88;
    private final int requestAppLockUsage = 99;
    private final int requestVulnerability = 111;

    /**
     * Handler message codes; the unnamed code 0 starts the entry animation.
     */
    private final int msgNextItem = 100;
    private final int msgScanProgress = 200;
    private final int msgVulnProgress = 250;

    /**
     * Analytics results gathered without duplicates by collectReportedResults and sent once in
     * onDestroy when not empty.
     */
    List<LibConstants.AnalyseScanResultEnum> reportedResults = new ArrayList<>();

    /**
     * Poller handed to PermissionUtils by waitForPermission while the user is away granting a
     * permission.
     */
    Runnable foregroundCheck = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first keeps at most one copy of this runnable queued.
            ScanResultActivity.this.handler.removeCallbacks(ScanResultActivity.this.foregroundCheck);

            // When no check is required there is nothing to wait for, so the screen is brought
            // back at once.
            if (PermissionUtils.isCheckRequired(ScanResultActivity.this)) {
                if (!PermissionUtils.isPermissionGranted(ScanResultActivity.this)) {
                    // Polls every 500 ms until the permission is granted. The screen is then
                    // brought back.
                    ScanResultActivity.this.handler.postDelayed(ScanResultActivity.this.foregroundCheck, 500);
                }else{
                    restart();
                }
            }else{
                restart();
            }
        }
    };

    /**
     * The handler is built here so it exists before onCreate; a Handler made with no arguments
     * binds to the looper of the constructing thread, which for an activity is the main thread, so
     * every message below runs on the UI thread.
     */
    public ScanResultActivity() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Entry animation: the app bar starts 1.4 of its own height below its place
                    // and slides up in 500 ms, and the list starts 1.5 heights below and takes 700
                    // ms, so the list lands after the header.
                    case 0:
                        TranslateAnimation translateAnimationField = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0
                        );
                        TranslateAnimation translateAnimationHeader = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 1.4f, Animation.RELATIVE_TO_SELF, 0
                        );
                        TranslateAnimation translateAnimationButton = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 1.4f, Animation.RELATIVE_TO_SELF, 0
                        );
                        translateAnimationHeader.setDuration(500);
                        translateAnimationField.setDuration(700);
                        translateAnimationButton.setDuration(100);

                        // The toolbar, hidden by prepareEntryAnimation, appears only once the
                        // header has slid in.
                        translateAnimationHeader.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                toolbar.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The list is scrolled to the top as it starts; the button row is revealed
                        // only after the list lands and then slides up in 100 ms.
                        translateAnimationField.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                resultList.scrollToPosition(0);

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                buttonLayout.setVisibility(View.VISIBLE);
                                buttonLayout.startAnimation(translateAnimationButton);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        appBar.startAnimation(translateAnimationHeader);
                        resultList.startAnimation(translateAnimationField);
                        break;
                    // Posted by removeCurrentItem 250 ms after each removal, which carries the
                    // batch run on to the next card.
                    case msgNextItem:
                        if (resultItems.size() >= 0) {
                            processNextItem();
                        }
                        break;
                    // Progress loop for BROWSING, SEARCH and GARBAGE cards: each tick advances the
                    // bar by 10 and reposts after 30 ms, so 11 ticks (0 to 100) run before the
                    // card is removed. When the card at currentIndex is not bound as a
                    // ProgressViewHolder, no tick is posted and the loop ends.
                    case msgScanProgress:
                        RecyclerView.ViewHolder junkHolder = resultList.findViewHolderForAdapterPosition(currentIndex);
                        if (junkHolder instanceof ScanResultAdapter.ProgressViewHolder) {
                            ((ScanResultAdapter.ProgressViewHolder) junkHolder).progressBar.setProgress(progress);
                            // update size
                            if (resultItems.get(currentIndex).getType().equals(Constant.ResultType.GARBAGE)) {
                                // Scales the shown size by the remaining fraction, compounding
                                // across ticks: from 1000, progress 10 gives 900, 20 gives 720, 30
                                // gives 504, and progress 100 gives 0.
                                junkSize = (long) (junkSize * (1 - (progress / 100f)));
                                ((ScanResultAdapter.ProgressViewHolder) junkHolder).sizeText.setText(PermissionUtils.formatSize(junkSize));
                            }
                            progress += 10;
                            // The counter is reset before removal because the next card's loop
                            // reuses it.
                            if (progress > 100) {
                                progress = 0;
                                removeCurrentItem();
                            } else {
                                this.sendEmptyMessageDelayed(msgScanProgress, 30);
                            }
                        }
                        break;
                    // The same 10-step loop for the VULNERABILITY card, bound as a
                    // VulnerabilityViewHolder, with no size text to update.
                    case msgVulnProgress:
                        RecyclerView.ViewHolder vulHolder = resultList.findViewHolderForAdapterPosition(currentIndex);
                        if (vulHolder instanceof ScanResultAdapter.VulnerabilityViewHolder) {
                            ((ScanResultAdapter.VulnerabilityViewHolder) vulHolder).progressBar.setProgress(progress);
                            progress = progress + 10;
                            if (progress > 100) {
                                progress = 0;
                                removeCurrentItem();
                            } else {
                                this.sendEmptyMessageDelayed(msgVulnProgress, 30);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Sets the first header and colors from scanLevel. RISK leaves the VIRUS card and, when added,
     * the PERMISSION card out of the count: PRIVACY, BROWSING and VIRUS give 3 cards and a count
     * of 2. A DANGER list has no VIRUS card, so only PERMISSION is left out. OPTIMIZABLE hides the
     * count.
     */
    private void applyStateStyle() {
        if (scanLevel == ScanLevel.OPTIMIZABLE) {
            updateHeaderTexts(getLocalizedString(R.string.result_state_optimizable), getLocalizedString(R.string.result_state_optimizable), 0, true);
            // Records the color resource as the start of later transitions, then paints root and
            // app bar with the resolved color value.
            setBackgroundColorRes(R.color.blue_main);
            rootView.setBackgroundColor(ContextColors.getColor(AppContextHolder.getContext(), R.color.blue_main));
            appBar.setBackgroundColor(ContextColors.getColor(AppContextHolder.getContext(), R.color.blue_main));
            problemCount = 1;

        } else if (scanLevel == ScanLevel.RISK) {
            if (permissionGranted) {
                problemCount = resultItems.size() - 1;
            } else {
                problemCount = resultItems.size() - 2;
            }
            updateHeaderTexts(getLocalizedString(R.string.result_state_risk), getLocalizedString(R.string.result_state_risk), problemCount, false);
            setBackgroundColorRes(R.color.yellow_main);
            rootView.setBackgroundColor(ContextColors.getColor(AppContextHolder.getContext(), R.color.yellow_main));
            appBar.setBackgroundColor(ContextColors.getColor(AppContextHolder.getContext(), R.color.yellow_main));

        } else if (scanLevel == ScanLevel.DANGER) {
            if (permissionGranted) {
                problemCount = resultItems.size();
            } else {
                problemCount = resultItems.size() - 1;
            }
            updateHeaderTexts(getLocalizedString(R.string.result_state_danger), getLocalizedString(R.string.result_state_danger), problemCount, false);
            setBackgroundColorRes(R.color.red_main);
            rootView.setBackgroundColor(ContextColors.getColor(AppContextHolder.getContext(), R.color.red_main));
            appBar.setBackgroundColor(ContextColors.getColor(AppContextHolder.getContext(), R.color.red_main));
        }
    }

    private void restart() {
        // Stop polling the permission state and bring this screen back over the settings screen.
        handler.removeCallbacks(foregroundCheck);
        // CLEAR_TOP with SINGLE_TOP hands the intent to the running instance when it is in the
        // task, closing any activities above it, instead of stacking a new copy.
        startActivity(new Intent(getIntent()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Runs after loadScanState, since the adapter is built on the filled resultItems, and before
     * the entry animation and bindListeners, which use resultList, resultAdapter and
     * processButton.
     */
    private void initResultList() {
        resultList = findViewById(R.id.result_desc);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultAdapter = new ScanResultAdapter(this, resultItems, processType);
        resultList.setLayoutManager(layoutManager);
        resultList.setItemAnimator(new ScanItemAnimator());
        resultList.setAdapter(resultAdapter);
        processButton = findViewById(R.id.btn_process);
        resultList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the helper's color becomes bgColor, so the next header
                // transition starts from that color.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setBackgroundColorRes(ScrollColorHelper.resolveScrollColor(ScanResultActivity.this, resultList));
                }
            }
        });
    }

    /**
     * Refreshes the PRIVACY card with the current virus items, but only while that card is still
     * in the list and bound as a PrivacyViewHolder.
     */
    private void updatePrivacyItem() {
        if (findPrivacyIndex() != -1 && resultList.findViewHolderForAdapterPosition(findPrivacyIndex()) instanceof ScanResultAdapter.PrivacyViewHolder) {
            resultAdapter.updatePrivacy(scanManager.getVirusItems(), findPrivacyIndex());
        }
    }

    /**
     * Hides the toolbar and the button row so that the case 0 animation can reveal them.
     */
    private void prepareEntryAnimation() {
        toolbar.setVisibility(View.INVISIBLE);
        buttonLayout.setVisibility(View.INVISIBLE);
        if (scanLevel != ScanLevel.SAFE) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Adds the trailing alert cards: VIRUS for any level except DANGER, and PERMISSION, which also
     * clears permissionGranted, when there are no virus items. countRemainingItems leaves these
     * out, so they alone never keep the screen open.
     */
    private void addAlertItems() {
        if (scanLevel != ScanLevel.DANGER) {
            addItem(Constant.ResultType.VIRUS, null);
        }
        if (!scanManager.hasVirusItems()) {
            permissionGranted = false;
            addItem(Constant.ResultType.PERMISSION, null);
        }
    }

    /**
     * For requestUsage and requestAppLockUsage the return lands in onActivityResult and then
     * resumeAfterPermission, while foregroundCheck polls and brings the screen back.
     */
    private void waitForPermission(int requestCode) {
        PermissionUtils.startPermissionWait(this, "", handler, foregroundCheck, requestCode);
    }

    /**
     * While the collapsed toolbar title shows, the toolbar stays and only the white-list row is
     * hidden; otherwise the toolbar is hidden. The app bar then slides down by five times its
     * height in 300 ms, stays there through setFillAfter, and the result screen opens when the
     * slide ends.
     */
    private void playExitAnimation() {
        if (toolbarTitle.getVisibility() == View.VISIBLE) {
            whiteListLayout.setVisibility(View.INVISIBLE);
        } else {
            toolbar.setVisibility(View.INVISIBLE);
        }
        buttonLayout.setVisibility(View.INVISIBLE);
        resultList.setVisibility(View.INVISIBLE);
        rootView.setBackgroundResource(R.color.blue_main);
        appBar.setBackgroundResource(R.color.blue_main);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 5.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                navigator.navigateResult(mScanResult, true, processType);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setFillAfter(true);
        appBar.startAnimation(animation);
        currentIndex = 0;
    }

    /**
     * Returns the position of the first PRIVACY card, or -1 when none is left.
     */
    private int findPrivacyIndex() {
        int index = -1;
        for (int i = 0; i < resultItems.size(); i++) {
            if (resultItems.get(i).getType().equals(Constant.ResultType.PRIVACY)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * One step of the batch run. An empty list ends the run with the exit animation. Otherwise the
     * card at currentIndex is handled by type: most are removed through removeCurrentItem, whose
     * msgNextItem brings the next step; BROWSING, SEARCH, GARBAGE and VULNERABILITY are removed
     * when their progress loop ends; APPLOCK_TWO, USEAGE and TROJAN wait for the user. With
     * currentIndex past the end nothing is done.
     */
    private void processNextItem() {
        if (resultItems.size() == 0) {
            playExitAnimation();
            if (processType.equals(AppEntity.ProcessType.DEEP_SCAN)) {
                DeepScanTracker.trackComplete();
            }
        } else if (resultItems.size() > currentIndex) {
            resultList.scrollToPosition(currentIndex);
            String type = resultItems.get(currentIndex).getType();
            // In the batch run, APPLOCK_ONE is not opened; its flag is cleared and its card
            // dropped.
            if (type.equals(Constant.ResultType.APPLOCK_ONE)) {
                scanManager.markSpecialScan(ScanManager.SpecailScanType.LOCK_STATE, false);
                removeCurrentItem();
            } else if (type.equals(Constant.ResultType.APPLOCK_TWO)) {
                waitingForResult = false;
                waitForPermission(requestAppLockUsage);
                ScanStatistics.reportStep("3");
            } else if (type.equals(Constant.ResultType.VULNERABILITY)) {
                scanManager.dismissDangerCard();
                handler.sendEmptyMessageDelayed(msgVulnProgress, 20);
            } else if (type.equals(Constant.ResultType.USEAGE)) {
                waitingForResult = false;
                UsageGuideDialog guideDialog = new UsageGuideDialog(this);
                guideDialog.setListener(new UsageGuideDialog.OnGuideListener() {
                    @Override
                    public void onAllow() {
                        waitForPermission(requestUsage);
                        ScanStatistics.reportStep("3");
                    }

                    @Override
                    public void onDeny() {
                        scanManager.markSpecialScan(ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, false);
                        removeCurrentItem();
                    }
                });
                guideDialog.show();
                ScanStatistics.reportAction("0");
            } else if (type.equals(Constant.ResultType.PROTECTION)) {
                scanManager.protectDevice();
                removeCurrentItem();
            } else if (type.equals(Constant.ResultType.TROJAN)) {
                waitingForResult = false;
                ThreatItem item = (ThreatItem) resultItems.get(currentIndex).getData();
                navigator.openAppDetails(item.getPackageName(), requestTrojan);
                List<String> packageList = new ArrayList<>();
                packageList.add(item.getPackageName());
                ScanStatistics.reportThreatAction("0", "0", packageList);
            } else if (type.equals(Constant.ResultType.TROJAN_FILE)) {
                waitingForResult = false;
                ThreatItem item = (ThreatItem) resultItems.get(currentIndex).getData();
                String filePath = item.getPath();
                if (FileUtils.exists(filePath)) {
                    FileUtils.delete(filePath);
                }
                removeCurrentItem();
                List<String> packageList = new ArrayList<>();
                packageList.add(item.getPackageName());
                ScanStatistics.reportThreatAction("0", "2", packageList);
            } else if (type.equals(Constant.ResultType.PRIVACY)) {
                if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
                    scanManager.ignoreVirusItems();
                } else {
                    scanManager.cleanVirusItems();
                }
                removeCurrentItem();
            } else if (type.equals(Constant.ResultType.BROWSING)) {
                scanManager.clearBrowserHistory();
                handler.sendEmptyMessageDelayed(msgScanProgress, 20);
            } else if (type.equals(Constant.ResultType.SEARCH)) {
                scanManager.clearSearchHistory();
                handler.sendEmptyMessageDelayed(msgScanProgress, 20);
            } else if (type.equals(Constant.ResultType.CLIPBOARD)) {
                scanManager.cleanClipboard();
                removeCurrentItem();
            } else if (type.equals(Constant.ResultType.GARBAGE)) {
                scanManager.cleanJunk();
                handler.sendEmptyMessageDelayed(msgScanProgress, 20);
            } else if (type.equals(Constant.ResultType.VIRUS) || type.equals(Constant.ResultType.PERMISSION)) {
                removeCurrentItem();
            }
        }
        navigator.release();

    }

    /**
     * Maps only the first card to a level, because cards are added from most to least severe and
     * removals keep that order. VIRUS and PERMISSION map to SAFE. An empty list gives null, which
     * no style branch in the callers matches, though a security scan still passes it to
     * saveSecurityLevel.
     */
    private ScanLevel getFirstItemState() {
        ScanLevel state = null;
        for (ScanResultItem item : resultItems) {
            if (item.getType().equals(Constant.ResultType.PROTECTION) ||
                    item.getType().equals(Constant.ResultType.TROJAN_FILE) ||
                    item.getType().equals(Constant.ResultType.TROJAN) ||
                    item.getType().equals(Constant.ResultType.USEAGE) ||
                    item.getType().equals(Constant.ResultType.APPLOCK_ONE) ||
                    item.getType().equals(Constant.ResultType.APPLOCK_TWO) ||
                    item.getType().equals(Constant.ResultType.VULNERABILITY)) {
                state = ScanLevel.DANGER;
            } else if (item.getType().equals(Constant.ResultType.PRIVACY) ||
                    item.getType().equals(Constant.ResultType.BROWSING) ||
                    item.getType().equals(Constant.ResultType.SEARCH) ||
                    item.getType().equals(Constant.ResultType.CLIPBOARD)) {
                state = ScanLevel.RISK;
            } else if (item.getType().equals(Constant.ResultType.GARBAGE)) {
                state = ScanLevel.OPTIMIZABLE;
            } else {
                state = ScanLevel.SAFE;
            }
            break;
        }
        return state;
    }

    /**
     * Fills a DANGER list. The app-lock, usage and protection cards exist only for a security
     * scan, and adding either app-lock card records its time in mPreferences. Each risk item
     * becomes a TROJAN card, whose flow opens the app's details, in a security scan, or a
     * TROJAN_FILE card, whose flow deletes a file, otherwise. Lower-level cards follow, keeping
     * the severity order.
     */
    private void addScanItems() {
        if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
            if (scanManager.isStartupWarning()) {
                addItem(Constant.ResultType.APPLOCK_ONE, null);
                mPreferences.setAppLockGuideShownTime(System.currentTimeMillis());
            }
            if (scanManager.isVirusPending()) {
                addItem(Constant.ResultType.APPLOCK_TWO, null);
                mPreferences.setAppLockUsageShownTime(System.currentTimeMillis());
            }
            if (scanManager.isUsageGuideNeeded()) {
                addItem(Constant.ResultType.USEAGE, null);
            }
            if (ProtectionService.getInstance().isProtectionEnabled() == false) {
                addItem(Constant.ResultType.PROTECTION, null);
            }
        }
        if (scanManager.hasRiskItems()) {
            Map<String, ThreatItem> itemMap = scanManager.getRiskItemMap();
            for (String key : itemMap.keySet()) {
                ThreatItem item = itemMap.get(key);
                if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
                    addItem(Constant.ResultType.TROJAN, item);
                } else {
                    addItem(Constant.ResultType.TROJAN_FILE, item);
                }
            }
        }
        if (scanManager.isDangerCardNeeded() && processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
            addItem(Constant.ResultType.VULNERABILITY, null);
        }
        addPrivacyAndBrowsingItems();
    }

    /**
     * Fades root and app bar from the current color to blue over delay, then shows the optimizable
     * header with the count hidden, which also stores 0 for a security scan.
     */
    private void applyOptimizableStyle(int delay) {
        navigator.transitionColor(rootView, delay, bgColor, R.color.blue_main);
        navigator.transitionColor(appBar, delay, bgColor, R.color.blue_main);
        bgColor = R.color.blue_main;
        updateHeaderTexts(getLocalizedString(R.string.result_state_optimizable), getLocalizedString(R.string.result_state_optimizable), 0, true);
    }

    /**
     * The gradient runs vertically over one text height; MIRROR repeats it, reflected, beyond that
     * height.
     */
    private void applyTitleGradient() {
        LinearGradient textShader = new LinearGradient(0, 0, 0f,
                stateText.getPaint().getTextSize(),
                ContextColors.getColor(AppContextHolder.getContext(), R.color.result_title_start),
                ContextColors.getColor(AppContextHolder.getContext(), R.color.result_title_end),
                Shader.TileMode.MIRROR);
        stateText.getPaint().setShader(textShader);
    }

    /**
     * Removes the card at currentIndex when in range, then posts the next batch step after 250 ms,
     * leaving time for the removal animation, and updates the header with the same delay for its
     * color fade.
     */
    private void removeCurrentItem() {
        try {
            if (currentIndex >= 0 && currentIndex < resultItems.size()) {
                resultItems.remove(currentIndex);
                resultAdapter.notifyItemRemoved(currentIndex);
            }
            resultAdapter.notifyDataSetChanged();
            handler.sendEmptyMessageDelayed(msgNextItem, 250);
            refreshScanState(250);
        } catch (Exception e) {
        }
    }

    /**
     * alpha is the collapsed fraction from the offset listener: 0.5 fades the top content to half
     * and keeps the toolbar title hidden, and from 1 on the content is transparent and the title
     * shows. A NaN from a zero scroll range fails both tests and takes the collapsed branch.
     */
    private void updateHeaderAlpha(float alpha) {
        if (alpha >= 0 && alpha < 1) {
            topContent.setAlpha(1 - alpha);
            toolbarTitle.setVisibility(View.INVISIBLE);
        } else {
            topContent.setAlpha(0);
            toolbarTitle.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Keeps a color resource ID as the start color for later transitions.
     */
    private void setBackgroundColorRes(int colorRes) {
        bgColor = colorRes;
        initialColor = colorRes;
    }

    /**
     * Only the confirm callback schedules removal of the cards of that type.
     */
    private void showConfirmDialog(int requestCode, final String type) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, requestCode);
        confirmDialog.setListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                scheduleItemRemoval(type);
            }
        });
        confirmDialog.show();
    }

    /**
     * removeLast fades to yellow; remove picks the count offset. After a DANGER start both are
     * true and no VIRUS card exists, so only PERMISSION is left out: 4 cards including PERMISSION
     * give 3. After a RISK start both are false and VIRUS and PERMISSION are both left out: 4
     * cards give 2.
     */
    private void applyRiskStyle(int delay, boolean removeLast, boolean remove) {
        int count;
        if (removeLast) {
            navigator.transitionColor(rootView, delay, bgColor, R.color.yellow_main);
            navigator.transitionColor(appBar, delay, bgColor, R.color.yellow_main);
            bgColor = R.color.yellow_main;
        }
        if (remove) {
            if (permissionGranted) {
                count = resultItems.size();
            } else {
                count = resultItems.size() - 1;
            }
        } else {
            if (permissionGranted) {
                count = resultItems.size() - 1;
            } else {
                count = resultItems.size() - 2;
            }
        }
        updateHeaderTexts(getLocalizedString(R.string.result_state_risk), getLocalizedString(R.string.result_state_risk), count, false);
    }

    /**
     * Removes every card of this type after 350 ms for PRIVACY, SEARCH, BROWSING, TROJAN and
     * TROJAN_FILE, or after 200 ms for the rest. When only alert cards remain, a batch step
     * follows, which removes them one by one while currentIndex points into the list and then
     * plays the exit animation.
     */
    private void scheduleItemRemoval(final String type) {
        int timeout = 200;
        if (type.equals(Constant.ResultType.PRIVACY) ||
                type.equals(Constant.ResultType.SEARCH) ||
                type.equals(Constant.ResultType.BROWSING) ||
                type.equals(Constant.ResultType.TROJAN) ||
                type.equals(Constant.ResultType.TROJAN_FILE)
                ) {
            timeout = 350;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeItemsOfType(type);
                navigator.release();
                if (countRemainingItems() == 0) {
                    processNextItem();
                }
            }
        }, timeout);
    }

    /**
     * The order of calls fixes both the display order and the severity order that
     * getFirstItemState relies on.
     */
    private void addItem(String type, Object obj) {
        ScanResultItem item = new ScanResultItem();
        item.setType(type);
        item.setData(obj);
        resultItems.add(item);
    }

    /**
     * Title and state show the same text. A hidden or zero count stores 0 for a security scan,
     * otherwise the count: 3 shows "3 " plus the problems string and stores 3.
     */
    private void updateHeaderTexts(String title, String state, int problems, boolean hideCount) {
        toolbarTitle.setText(title);
        stateText.setText(state);
        if (hideCount || problems == 0) {
            problemsText.setVisibility(View.GONE);
            if (processType == AppEntity.ProcessType.SECURITY_SCAN) {
                scanManager.saveTempSetting(0);
            }
        } else {
            problemsText.setText(problems + " " + getLocalizedString(R.string.result_top_problems_num));
            if (processType == AppEntity.ProcessType.SECURITY_SCAN) {
                scanManager.saveTempSetting(problems);
            }
        }
    }

    /**
     * Maps the cards at the given positions to analytics results and adds each result once; the
     * loop stops at the first position past the end. VIRUS and PERMISSION have no mapping, so they
     * repeat the previous result, which contains then skips, or add NONE when they come first.
     */
    private void collectReportedResults(List<Integer> startupRemovedItems) {
        LibConstants.AnalyseScanResultEnum result = LibConstants.AnalyseScanResultEnum.NONE;
        for (int i = 0; i < startupRemovedItems.size(); i++) {
            int itemIndex = startupRemovedItems.get(i);
            if (itemIndex < resultItems.size()) {
                String type = resultItems.get(itemIndex).getType();
                if (type.equals(Constant.ResultType.PROTECTION)) {
                    result = LibConstants.AnalyseScanResultEnum.REAL_TIME_PROTECTION;
                } else if (type.equals(Constant.ResultType.TROJAN) ||
                        type.equals(Constant.ResultType.TROJAN_FILE)) {
                    result = LibConstants.AnalyseScanResultEnum.TORJAN;
                } else if (type.equals(Constant.ResultType.PRIVACY)) {
                    result = LibConstants.AnalyseScanResultEnum.PERMISSION;
                } else if (type.equals(Constant.ResultType.BROWSING)) {
                    result = LibConstants.AnalyseScanResultEnum.BROWSING;
                } else if (type.equals(Constant.ResultType.SEARCH)) {
                    result = LibConstants.AnalyseScanResultEnum.SEARCH;
                } else if (type.equals(Constant.ResultType.CLIPBOARD)) {
                    result = LibConstants.AnalyseScanResultEnum.CLIP;
                } else if (type.equals(Constant.ResultType.GARBAGE)) {
                    result = LibConstants.AnalyseScanResultEnum.JUNK;
                } else if (type.equals(Constant.ResultType.USEAGE)) {
                    result = LibConstants.AnalyseScanResultEnum.USAGE;
                } else if (type.equals(Constant.ResultType.APPLOCK_ONE)) {
                    result = LibConstants.AnalyseScanResultEnum.APP_LOCK_GUIDE;
                } else if (type.equals(Constant.ResultType.APPLOCK_TWO)) {
                    result = LibConstants.AnalyseScanResultEnum.APP_LOCK_USAGE;
                } else if (type.equals(Constant.ResultType.VULNERABILITY)) {
                    result = LibConstants.AnalyseScanResultEnum.VULNERABILITY;
                }
                if (!reportedResults.contains(result)) {
                    reportedResults.add(result);
                }
            } else {
                break;
            }
        }
    }

    /**
     * Count is the list size, less one when the PERMISSION card was added.
     */
    private void applyDangerOrRiskStyle(boolean isDanger) {
        int titleRes, count;
        if (isDanger) {
            titleRes = R.string.result_state_danger;
        } else {
            titleRes = R.string.result_state_risk;
        }
        if (permissionGranted) {
            count = resultItems.size();
        } else {
            count = resultItems.size() - 1;
        }
        updateHeaderTexts(getLocalizedString(titleRes), getLocalizedString(titleRes), count, false);
    }

    /**
     * Runs after initResultList, because it uses processButton and resultAdapter.
     */
    private void bindListeners() {
        whiteListLayout.setOnClickListener(this);
        processButton.setOnClickListener(this);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when expanded and -maxScroll when fully collapsed, so
                // percentage runs from 0 to 1.
                int maxScroll = appBarLayout.getTotalScrollRange();
                float percentage = (float) Math.abs(verticalOffset) / maxScroll;
                updateHeaderAlpha(percentage);


            }
        });
        resultAdapter.setOnItemClickListener(new ScanResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String type) {
                // Taps within one second of the last accepted tap are ignored, so a double tap
                // opens only one screen.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // PRIVACY, BROWSING and SEARCH open detail screens whose result removes the card;
                // CLIPBOARD and GARBAGE ask for confirmation first.
                if (type.equals(Constant.ResultType.PRIVACY)) {
                    Intent intent = new Intent(ScanResultActivity.this, PrivacyResultActivity.class);
                    intent.putExtra(Constant.ProcessKey.ProcessType, processType);
                    startActivityForResult(intent, requestPrivacy);
                    ScanStatistics.reportResultClick(LibConstants.AnalyseScanResultEnum.PERMISSION);
                } else if (type.equals(Constant.ResultType.BROWSING)) {
                    Intent intent = new Intent(ScanResultActivity.this, BrowsingResultActivity.class);
                    startActivityForResult(intent, requestBrowsing);
                    ScanStatistics.reportResultClick(LibConstants.AnalyseScanResultEnum.BROWSING);
                } else if (type.equals(Constant.ResultType.SEARCH)) {
                    Intent intent = new Intent(ScanResultActivity.this, SearchResultActivity.class);
                    startActivityForResult(intent, requestSearch);
                    ScanStatistics.reportResultClick(LibConstants.AnalyseScanResultEnum.SEARCH);
                } else if (type.equals(Constant.ResultType.CLIPBOARD)) {
                    showConfirmDialog(requestClipboard, type);
                    // ignoreClipboard runs as soon as the dialog opens, before the user answers.
                    scanManager.ignoreClipboard();
                    ScanStatistics.reportResultClick(LibConstants.AnalyseScanResultEnum.CLIP);
                } else if (type.equals(Constant.ResultType.GARBAGE)) {
                    showConfirmDialog(requestGarbage, type);
                    ScanStatistics.reportResultClick(LibConstants.AnalyseScanResultEnum.JUNK);
                }
            }
        });
        resultAdapter.setOnItemActionListener(new ScanResultAdapter.OnItemActionListener() {
            @Override
            public void onPrimaryAction(String type, int pos) {
                // Protection is turned on directly and its card removed after a delay.
                if (Constant.ResultType.PROTECTION.equalsIgnoreCase(type)) {
                    ScanManager.getInstance().protectDevice();
                    scheduleItemRemoval(type);
                    ScanStatistics.reportResultClick(LibConstants.AnalyseScanResultEnum.REAL_TIME_PROTECTION);
                } else if (Constant.ResultType.TROJAN.equalsIgnoreCase(type)) {
                    waitingForResult = true;
                    if (pos < resultItems.size()) {
                        currentIndex = pos;
                        ScanResultItem item = resultItems.get(pos);
                        ThreatItem threatItem = (ThreatItem) item.getData();
                        if (threatItem != null && PackageUtils.isInstalled(ScanResultActivity.this, threatItem.getPackageName())) {
                            navigator.openAppDetails(threatItem.getPackageName(), requestTrojan);
                            List<String> packageList = new ArrayList<>();
                            packageList.add(threatItem.getPackageName());
                            ScanStatistics.reportThreatAction("", "", packageList);
                        }
                    }
                } else if (type.equalsIgnoreCase(Constant.ResultType.TROJAN_FILE)) {
                    waitingForResult = true;
                    if (pos < resultItems.size()) {
                        currentIndex = pos;
                        ScanResultItem item = resultItems.get(pos);
                        ThreatItem threatItem = (ThreatItem) item.getData();
                        if (threatItem == null) {
                            return;
                        }
                        List<String> packageList = new ArrayList<>();
                        packageList.add(threatItem.getPackageName());
                        ScanStatistics.reportThreatAction("", "", packageList);
                        scanManager.resolveRiskItem(threatItem);
                    }
                    removeItemAt(pos);
                } else if (type.equals(Constant.ResultType.USEAGE)) {
                    waitingForResult = true;
                    waitForPermission(requestUsage);
                    ScanStatistics.reportResultClick(LibConstants.AnalyseScanResultEnum.USAGE);
                    ScanStatistics.reportStep("");
                } else if (type.equals(Constant.ResultType.APPLOCK_ONE)) {
                    if (UsageAccessHelper.hasPermission(getApplicationContext())) {
                        ProtectionService.getInstance().setProtectionEnabled(true);
                        scanManager.markSpecialScan(ScanManager.SpecailScanType.LOCK_STATE, true);
                        Intent intent = new Intent(ScanResultActivity.this, AppLockGuideActivity.class);
                        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromScanResultUsageCard);
                        startActivityForResult(intent, requestAppLockGuide);
                        ScanStatistics.reportResultClick(LibConstants.AnalyseScanResultEnum.APP_LOCK_GUIDE);
                    } else {
                        UsageAccessHelper.requestPermission(getApplicationContext());
                    }
                } else if (type.equals(Constant.ResultType.APPLOCK_TWO)) {
                    // The flag is set before waiting, and resumeAfterPermission then rewrites it
                    // with the outcome.
                    waitingForResult = true;
                    scanManager.markSpecialScan(ScanManager.SpecailScanType.LOCKER_USAGE_STATE, true);
                    waitForPermission(requestAppLockUsage);
                    ScanStatistics.reportStep("");
                    ScanStatistics.reportResultClick(LibConstants.AnalyseScanResultEnum.APP_LOCK_USAGE);
                } else if (type.equals(Constant.ResultType.VULNERABILITY)) {
                    Intent intent = new Intent(ScanResultActivity.this, VulnerabilityActivity.class);
                    startActivityForResult(intent, requestVulnerability);
                    ScanStatistics.reportResultClick(LibConstants.AnalyseScanResultEnum.VULNERABILITY);
                }
            }

            // Secondary button: TROJAN ignores the item and drops its card, while USEAGE and
            // APPLOCK_TWO clear their flags and drop their cards. Exceptions are swallowed.
            @Override
            public void onSecondaryAction(String type, int pos) {
                try {
                    if (Constant.ResultType.TROJAN.equals(type)) {
                        if (pos < resultItems.size()) {
                            ScanResultItem item = resultItems.get(pos);
                            ThreatItem threatItem = (ThreatItem) item.getData();
                            if (threatItem != null) {
                                threatItem.setAction(ThreatAction.REMOVE.value());
                                scanManager.ignoreRiskItem(threatItem);
                                List<String> packageList = new ArrayList<>();
                                packageList.add(threatItem.getPackageName());
                                ScanStatistics.reportThreatAction("", "", packageList);
                                removeItemAt(pos);
                            } else {
                                return;
                            }
                        }
                    } else if (Constant.ResultType.USEAGE.equals(type)) {
                        scanManager.markSpecialScan(ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, false);
                        scheduleItemRemoval(type);
                    } else if (Constant.ResultType.APPLOCK_TWO.equals(type)) {
                        scanManager.markSpecialScan(ScanManager.SpecailScanType.LOCKER_USAGE_STATE, false);
                        scheduleItemRemoval(type);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * PRIVACY is added for every process type; browsing, search, clipboard and junk only for a
     * security scan.
     */
    private void addPrivacyAndBrowsingItems() {
        if (scanManager.hasVirusItems()) {
            addItem(Constant.ResultType.PRIVACY, scanManager.getVirusItems());
        }
        if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
            if (scanManager.hasBrowserHistory()) {
                addItem(Constant.ResultType.BROWSING, scanManager.getBrowserHistory());
            }
            if (scanManager.hasSearchHistory()) {
                addItem(Constant.ResultType.SEARCH, scanManager.getSearchHistory());
            }
            if (scanManager.hasClipboardText()) {
                addItem(Constant.ResultType.CLIPBOARD, scanManager.readClipboard());
            }
            addJunkItem();
        }
    }

    /**
     * Removal for a card the user acted on: the header style updates now, the adapter header and
     * full list rebind after 250 ms, and when only alert cards remain a batch step after 250 ms
     * leads to the exit animation.
     */
    private void removeItemAt(int index) {
        resultItems.remove(index);
        resultAdapter.notifyItemRemoved(index);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultAdapter.refreshHeader(true);
                resultAdapter.notifyDataSetChanged();
            }
        }, 250);
        refreshScanStateOnAction(250);
        navigator.release();
        if (countRemainingItems() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    processNextItem();
                }
            }, 250);
        }
    }

    /**
     * Runs after bindViews and before the list is built. A security scan reuses the level stored
     * by ScanManager; other types compute it here. SAFE hides the content, opens the result screen
     * and finishes, and onCreate then skips the rest. The other levels add their cards and end
     * with the alert cards.
     */
    private void loadScanState() {
        processType = (AppEntity.ProcessType) getIntent().getSerializableExtra(Constant.ProcessKey.ProcessType);
        scanManager = ScanManager.getInstance();
        if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
            scanLevel = scanManager.getSecurityLevel();
        } else {
            scanLevel = computeScanState();
        }
        if (scanLevel == ScanLevel.SAFE) {
            rootView.setBackgroundColor(ContextColors.getColor(AppContextHolder.getContext(), R.color.blue_main));
            coordinator.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            navigator.navigateResult(mScanResult, true, processType);
            finish();
        } else if (scanLevel == ScanLevel.OPTIMIZABLE) {
            if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
                addJunkItem();
            }
            addAlertItems();

        } else if (scanLevel == ScanLevel.RISK) {
            addPrivacyAndBrowsingItems();
            addAlertItems();
        } else if (scanLevel == ScanLevel.DANGER) {
            addScanItems();
            addAlertItems();
        }
        // Stored for a security scan only; each later refresh overwrites it with the level of the
        // first remaining card.
        if (processType == AppEntity.ProcessType.SECURITY_SCAN) {
            scanManager.saveSecurityLevel(scanLevel);
        }
    }

    /**
     * Header update after a batch removal. A fall from DANGER or RISK to OPTIMIZABLE fades to
     * blue, while DANGER or RISK only rewrite the texts, with no color change. SAFE or an empty
     * list changes nothing here.
     */
    private void refreshScanState(int delay) {
        ScanLevel newState = getFirstItemState();
        if (processType == AppEntity.ProcessType.SECURITY_SCAN) {
            scanManager.saveSecurityLevel(newState);
        }
        if (scanLevel == ScanLevel.DANGER) {
            if (newState == ScanLevel.OPTIMIZABLE) {
                applyOptimizableStyle(delay);
            } else if (newState == ScanLevel.DANGER) {
                applyDangerOrRiskStyle(true);
            } else if (newState == ScanLevel.RISK) {
                applyDangerOrRiskStyle(false);
            }
        } else if (scanLevel == ScanLevel.RISK) {
            if (newState == ScanLevel.OPTIMIZABLE) {
                applyOptimizableStyle(delay);
            } else if (newState == ScanLevel.RISK) {
                applyRiskStyle(delay, false, false);
            }
        }
    }

    /**
     * Binds the header views and sets the title gradient; the toolbar's back arrow releases the
     * navigator and finishes.
     */
    private void bindViews() {
        toolbar = findViewById(com.facebook.ads.R.id.toolbar);
        rootView = findViewById(R.id.root);
        appBar = findViewById(R.id.app_bar);
        toolbarTitle = findViewById(R.id.toobar_title);
        whiteListLayout = findViewById(R.id.rl_white_list);
        stateText = findViewById(R.id.tv_result_state);
        problemsText = findViewById(R.id.tv_result_problems);
        backgroundImage = findViewById(R.id.im_background);
        topContent = findViewById(R.id.ll_top_content);
        coordinator = findViewById(R.id.coordinator);
        buttonLayout = findViewById(R.id.rl_btn);

        applyTitleGradient();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.release();
                finish();
            }
        });
    }

    /**
     * Number of cards other than VIRUS and PERMISSION, never below zero; zero lets the removal
     * paths run the final batch step.
     */
    private int countRemainingItems() {
        int count = resultItems.size();
        for (ScanResultItem item : resultItems) {
            if (item.getType() == Constant.ResultType.PERMISSION || item.getType() == Constant.ResultType.VIRUS) {
                --count;
            }
        }
        if (count < 0) {
            count = 0;
        }
        return count;
    }

    private String getLocalizedString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Also keeps the size for the GARBAGE progress loop, which counts it down.
     */
    private void addJunkItem() {
        if (scanManager.hasJunk()) {
            addItem(Constant.ResultType.GARBAGE, scanManager.getJunkSize());
            junkSize = scanManager.getJunkSize();
        }
    }

    /**
     * Header update after a user removal. Unlike refreshScanState, a fall from DANGER to RISK also
     * fades to yellow, and SAFE, where only alert cards remain, is styled as optimizable. An
     * OPTIMIZABLE start is left as it is.
     */
    private void refreshScanStateOnAction(int delay) {
        ScanLevel newState = getFirstItemState();
        if (processType == AppEntity.ProcessType.SECURITY_SCAN) {
            scanManager.saveSecurityLevel(newState);
        }
        if (scanLevel == ScanLevel.DANGER) {
            if (newState == ScanLevel.DANGER) {
                applyDangerOrRiskStyle(true);
            } else if (newState == ScanLevel.RISK) {
                applyRiskStyle(delay, true, true);
            } else if (newState == ScanLevel.OPTIMIZABLE) {
                applyOptimizableStyle(delay);
            } else if (newState == ScanLevel.SAFE) {
                applyOptimizableStyle(delay);
            }
        } else if (scanLevel == ScanLevel.RISK) {
            if (newState == ScanLevel.RISK) {
                applyRiskStyle(delay, false, false);
            } else if (newState == ScanLevel.OPTIMIZABLE) {
                applyOptimizableStyle(delay);
            } else if (newState == ScanLevel.SAFE) {
                applyOptimizableStyle(delay);
            }
        } else if (scanLevel == ScanLevel.OPTIMIZABLE) {
        }
    }

    /**
     * Return from the permission wait: records grant or denial under the flag matching
     * requestCode, then removes the card, either only that card after a tap (waitingForResult) or
     * the current card with the batch carrying on. When no check is required, only the poller is
     * stopped.
     */
    private void resumeAfterPermission(int requestCode, String type) {
        handler.removeCallbacks(foregroundCheck);
        if (PermissionUtils.isCheckRequired(this)) {
            if (!PermissionUtils.isPermissionGranted(this)) {
                switch (requestCode) {
                    case requestUsage:
                        scanManager.markSpecialScan(ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, false);
                        break;
                    case requestAppLockUsage:
                        scanManager.markSpecialScan(ScanManager.SpecailScanType.LOCKER_USAGE_STATE, false);
                        break;
                }
            } else {
                switch (requestCode) {
                    case requestUsage:
                        scanManager.markSpecialScan(ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, true);
                        break;
                    case requestAppLockUsage:
                        scanManager.markSpecialScan(ScanManager.SpecailScanType.LOCKER_USAGE_STATE, true);
                        break;
                }
            }
            if (waitingForResult) {
                scheduleItemRemoval(type);
            } else {
                removeCurrentItem();
            }
        }
    }

    /**
     * Removes matching cards, restyling the header after each removal, then rebinds the whole list
     * after 250 ms.
     */
    private void removeItemsOfType(String type) {
        for (int i = 0; i < resultItems.size(); i++) {
            if (resultItems.get(i).getType().equals(type)) {
                resultItems.remove(i);
                resultAdapter.notifyItemRemoved(i);
                refreshScanStateOnAction(250);
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultAdapter.notifyDataSetChanged();
            }
        }, 250);
    }

    @Override
    protected boolean isHaveToolbar() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cards from detail screens are removed only when the returned result code equals the
        // request code.
        switch (requestCode) {
            case requestPrivacy:
                if (resultCode == requestCode) {
                    scheduleItemRemoval(Constant.ResultType.PRIVACY);
                }
                // The privacy card is refreshed whatever the result.
                updatePrivacyItem();
                break;
            case requestBrowsing:
                if (resultCode == requestCode) {
                    scheduleItemRemoval(Constant.ResultType.BROWSING);
                }
                break;
            case requestSearch:
                if (resultCode == requestCode) {
                    scheduleItemRemoval(Constant.ResultType.SEARCH);
                }
                break;
            // Only the card at currentIndex is checked, and only while it is still a TROJAN card.
            case requestTrojan:
                if (resultItems.size() > currentIndex) {
                    ScanResultItem item = resultItems.get(currentIndex);
                    if (item.getType().equalsIgnoreCase(Constant.ResultType.TROJAN)) {
                        ThreatItem threat = (ThreatItem) item.getData();
                        // Still installed: the batch run skips past it, while a tap resets
                        // currentIndex and leaves the card.
                        if (PackageUtils.isInstalled(this, threat.getPackageName())) {
                            if (!waitingForResult) {
                                ++currentIndex;
                                processNextItem();
                            } else {
                                currentIndex = 0;
                            }
                        } else {
                            scanManager.resolveRiskItem(threat);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (waitingForResult) {
                                        removeItemAt(currentIndex);
                                        currentIndex = 0;
                                    } else {
                                        removeCurrentItem();
                                    }
                                }
                            }, 500);
                        }
                    }
                }
                break;
            case requestUsage:
                resumeAfterPermission(requestUsage, Constant.ResultType.USEAGE);
                break;
            // The guide's card is removed whatever the result.
            case requestAppLockGuide:
                scheduleItemRemoval(Constant.ResultType.APPLOCK_ONE);
                break;
            case requestAppLockUsage:
                resumeAfterPermission(requestAppLockUsage, Constant.ResultType.APPLOCK_TWO);
                break;
            case requestVulnerability:
                if (resultCode == requestCode) {
                    scanManager.dismissDangerCard();
                    scheduleItemRemoval(Constant.ResultType.VULNERABILITY);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_white_list:
                startActivity(new Intent(this, WhiteListActivity.class));
                break;
            case R.id.btn_process:
                // The batch run always starts from the top card.
                currentIndex = 0;
                processNextItem();
                ScanStatistics.reportButtonClick();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are bound before loadScanState, which uses them for the SAFE case; the remaining
        // setup runs only when the screen stays open.
        navigator = new ResultNavigator(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scan_result);
        bindViews();
        loadScanState();
        if (scanLevel != ScanLevel.SAFE) {
            applyStateStyle();
            initResultList();
            prepareEntryAnimation();
            bindListeners();
            ScanStatistics.reportPageShow();
        }
    }

    /**
     * Pending messages and the poller are dropped so that no animation tick or restart runs on a
     * destroyed screen; collected results are reported once.
     */
    @Override
    protected void onDestroy() {
        if (releaser != null) {
            releaser.release();
        }
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (reportedResults.size() > 0) {
            ScanStatistics.reportResults(reportedResults);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the navigator and finishes, consuming the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigator.release();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Level for scans other than security scans: any risk item gives DANGER, otherwise any virus
     * item gives RISK, otherwise SAFE; OPTIMIZABLE never comes from here.
     */
    public ScanLevel computeScanState() {
        ScanLevel level = ScanLevel.SAFE;
        if (scanManager.getRiskItemMap().size() > 0) {
            level = ScanLevel.DANGER;
        } else if (scanManager.getVirusItems().size() > 0) {
            level = ScanLevel.RISK;
        }
        return level;
    }

}

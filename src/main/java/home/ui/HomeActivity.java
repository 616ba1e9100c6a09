/*
 * Builds the home screen from activity_home: a drawer whose list is bound to the sidebar entries
 * by position, a scan view and a scan button. A tap on the button runs startScan, which resets the
 * scan view and feeds it ScanManager's progress; when the view reports its own finish, the button
 * is enabled again and the result screen opens for a security scan. SidebarPresenter handles
 * navigation, tips and the launch ad, whose loading dialog is closed after LAUNCH_AD_WAIT or at
 * pause, whichever comes first.
 */
package home.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tinna.bui.nupy.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.UIBean;
import com.valbelix.sty.mgr.ScanManager;

import java.util.Map;

import app.scan.result.ScanResultActivity;
import net.rendador.PrefUtils;
import net.rendador.ScanLevel;
import net.rendador.ScanListener;
import net.rendador.ScanStage;
import net.rendador.SidebarPresenter;
import net.rendador.SidebarView;
import net.rendador.ThreatItem;
import scan.ScanView;

/**
 * The home screen: the scan area and the sidebar, run by SidebarPresenter.
 */
public class HomeActivity extends Activity implements SidebarView {

    // How long the launch ad's loading dialog waits for an ad.
    public static final long LAUNCH_AD_WAIT = 3000;

    SidebarPresenter presenter;
    DrawerLayout drawer;
    ScanView scanView;
    View scanButton;
    /**
     * True only between onResume and onPause, and reported through isActive.
     */
    boolean active;
    /**
     * Bound to the main looper, so dismissLoading runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissLoading = new Runnable() {
        @Override
        public void run() {
            presenter.dismissLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The app's first start is flagged in the intent, where the presenter looks for it.
        if (PrefUtils.getBoolean(this, Constant.Pref.IS_FIRST_LAUNCH, true)) {
            // Written before the presenter is built at the end of onCreate, so the presenter sees
            // the flag; the stored flag is cleared at once, so later launches read false and skip
            // this.
            getIntent().putExtra(Constant.Pref.IS_FIRST_LAUNCH, true);
            PrefUtils.putBoolean(this, Constant.Pref.IS_FIRST_LAUNCH, false);
        }
        drawer = findViewById(R.id.drawer);
        scanView = findViewById(R.id.scan_view);
        scanView.setListener(new ScanView.OnFinishListener() {
            @Override
            public void onScanFinished() {
                // scanButton is assigned further down, but this runs only after a scan the button
                // started, so it is set by then.
                scanButton.setEnabled(true);
                Intent intent = new Intent(HomeActivity.this, ScanResultActivity.class);
                intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.SECURITY_SCAN);
                startActivity(intent);
            }
        });
        scanButton = findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan(0);
            }
        });
        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        ListView sidebar = findViewById(R.id.sidebar);
        sidebar.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.home_nav_labels)));
        sidebar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label at position i maps to the i-th NavigateItemType, so home_nav_labels
                // must list its entries in enum order; a list longer than the enum's 19 constants
                // throws on the extra rows.
                presenter.onNavigate(UIBean.NavigateItemType.values()[position]);
            }
        });
        presenter = new SidebarPresenter(this);
        presenter.warmUp();
        presenter.showAppLockTip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        presenter.showTip();
        presenter.checkLaunchAd();
        // Each resume arms the timeout afresh; onPause removes it.
        handler.postDelayed(dismissLoading, LAUNCH_AD_WAIT);
    }

    @Override
    protected void onPause() {
        active = false;
        handler.removeCallbacks(dismissLoading);
        // Closes the dialog at once rather than letting a pending timeout fire on a paused screen.
        presenter.dismissLoading();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the particles that startScan added.
        scanView.recycleParticles();
        super.onDestroy();
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public void refresh() {
        // Nothing on the home screen shows the stored update version.
    }

    /**
     * Runs the quick scan, with the scan view following its progress.
     */
    @Override
    public void startScan(long process) {
        // Stays disabled until the scan view's finish listener runs, so a second scan cannot start
        // over a running one.
        scanButton.setEnabled(false);
        // Old particles are released before particleCount new ones are made, each given its index
        // and the total.
        scanView.recycleParticles();
        Bitmap particleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_particle);
        for (int i = 0; i < scanView.particleCount; i++) {
            scanView.particles.add(new ScanView.Particle(scanView, particleBitmap, i, scanView.particleCount));
        }
        // The view only animates its rings down, so they are raised before it draws.
        scanView.outerRingScale = 1;
        scanView.middleRingScale = 1;
        scanView.innerRingScale = 1;
        scanView.dotScale = 1;
        // Progress and fraction start at zero; otherwise a rerun would first draw the previous
        // scan's end state.
        scanView.fraction = 0;
        scanView.setCurrentProgress(0);
        scanView.active = true;
        scanView.startIntro();
        ScanManager.getInstance().startScan(new ScanListener() {
            @Override
            public void onProgress(float value) {
                scanView.setCurrentProgress(value);
                // ScanManager reports percent while the view's fraction runs from 0 to 1: a value
                // of 50 gives 0.5.
                scanView.fraction = value / 100f;
            }

            @Override
            public void onStageChanged(ScanStage stage) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onPreScanFinished() {
            }

            @Override
            public void onVirusScanFinished(Map<String, ThreatItem> apps, Map<String, ThreatItem> viruses, long total) {
            }

            @Override
            public void onIssueCountReady(int count) {
            }

            // The result screen opens from the scan view's finish listener, not from here.
            @Override
            public void onScanFinished(long junkSize) {
            }

            @Override
            public void onLevelChanged(ScanLevel oldLevel, ScanLevel newLevel) {
            }
        });
    }

    @Override
    public void onNavigateDone(boolean closeDrawer) {
        if (closeDrawer) {
            // false closes the drawer without the slide animation.
            drawer.closeDrawer(GravityCompat.START, false);
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

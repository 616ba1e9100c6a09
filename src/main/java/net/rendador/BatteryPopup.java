/*
 * Builds the battery popup. prepareData reads the current battery level into a ShowInfo with a
 * red-highlighted percentage. findViews fills the inflated pop_battery layout from that ShowInfo
 * and from the value passed to the constructor. onAction sends a tap either to a fresh battery
 * scan or straight to the result screen. The class relies on PopupBase.createView calling
 * inflateView, prepareData and findViews in that order, so showInfo and the buttons exist before
 * findViews reads them.
 */
package net.rendador;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.BatteryBean;
import com.valbelix.sty.pop.checker.BasePopChecker;
import com.cm.clnlib.push.model.notify.BaseShow;
import com.tinna.bui.nupy.R;

import java.util.List;

import app.core.AppContextHolder;

import battery.saver.scan.ui.BatteryScanActivity;

public class BatteryPopup extends PopupBase
{

    /**
     * Text put in place of ### in the title; findViews turns null or empty into an empty string.
     */
    String value = "";
    List<BatteryBean> batteryList;
    public BatteryPopup(Context context, String value, List<BatteryBean> batteryList)
    {
        super(context);
        this.value = value;
        this.batteryList = batteryList;
    }

    @Override
    public String getCheckerType()
    {
        return BasePopChecker.PopType.BATTERY;
    }

    @Override
    void findViews()
    {
        // Must run first: it looks up cancelButton, okButton and adLayout, which are set and used
        // further down.
        super.findViews();

        String titleFormat = TextConfig.batteryTitleFormat;

        if (TextUtils.isEmpty(value))
        {
            value = "";
        }
        // String.replace swaps every occurrence, so a format with two ### markers shows the value
        // twice.
        final String titleText = titleFormat.replace("###", value);

        ((ImageView) view.findViewById(R.id.iv_title)).setImageResource(showInfo.iconRes);
        ((TextView) view.findViewById(R.id.tv_title)).setText(titleText);

        ((TextView) view.findViewById(R.id.tv_content)).setText(showInfo.summary);
        cancelButton.setText(R.string.not_now);
        okButton.setText(R.string.booster);

        // Runs after super.findViews so the ad callbacks have adLayout to show or hide.
        loadAd();
    }

    @Override
    public void prepareData()
    {
        // The level is multiplied by 100 and truncated, so 0.473 becomes 47.
        int battery = (int) (BatteryInfo.getInstance(AppContextHolder.getContext()).getLevel() * 100);

        final String text = battery + "%" + TextConfig.batteryLevelSuffix;
        String title = TextConfig.batterySummary;
        String content = TextConfig.batteryDetail;

        // Highlight the text up to the first space
        int redEnd = text.indexOf(" ");

        int redStart = 0;
        // With a suffix that starts with a space, "47%" plus suffix gives redEnd 3, so only "47%"
        // is colored.
        final SpannableStringBuilder redText = SpanUtil.highlight(context, text, redStart, redEnd, context.getResources().getColor(R.color.notify_red));


        showInfo = new BaseShow.ShowInfo();
        showInfo.style = BaseShow.FakeStyle.NOTIFY;
        showInfo.title = redText;
        showInfo.summary = title;
        showInfo.iconRes = R.drawable.notification_battery;
        showInfo.detail = content;
        // value and unit keep the number and its sign apart, for example "47" and "%".
        showInfo.value = "" + battery;
        showInfo.unit = "%";
    }

    @Override
    public void onAction()
    {
        super.onAction();

        // A scan stamp older than 180000 ms (three minutes), or no stamp at all (default 0),
        // starts a new scan; a more recent one goes straight to the result screen.
        if (System.currentTimeMillis() - ProtectionService.getInstance().getLong(ProtectionService.BatteryScan.KEY, 0l)
                > 180000l)
        {
            Intent intent = new Intent(context, BatteryScanActivity.class);
            intent.putExtra(Constant.ProcessKey.ProcessTypeSource , Constant.ProcessKey.ProcessTypeFromSource.fromDialog);
            // Needed because context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(context, process.result.ui.ProcessActivity.class);
            intent.putExtra(Constant.ProcessKey.ProcessTypeSource , Constant.ProcessKey.ProcessTypeFromSource.fromDialog);

            // The list must hold at least two entries: index 0 is sent as hours and index 1 as
            // minutes.
            List<Integer> normalTime = BatteryTimeUtil.getSaveTime(context);

            intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.BATTERY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Constant.ProcessKey.Battery.BatteryScanType, 0);
            intent.putExtra(Constant.ProcessKey.Battery.SaveTimeHour, normalTime.get(0));
            intent.putExtra(Constant.ProcessKey.Battery.SaveTimeMinute, normalTime.get(1));
            intent.putExtra(Constant.ProcessKey.Battery.PhoneTimeOn, BatteryTimeUtil.getPhoneTime(context));
            intent.putExtra(Constant.ProcessKey.Battery.WifiTimeOn, BatteryTimeUtil.getWifiTime(context));
            intent.putExtra(Constant.ProcessKey.Battery.VidioTimeOn, BatteryTimeUtil.getVideoTime(context));
            context.startActivity(intent);
        }
    }

    @Override
    void inflateView()
    {
        super.inflateView();
        // Inflated with no parent, so the root's layout_ parameters are not applied by this call.
        view = LayoutInflater.from(context).inflate(R.layout.pop_battery, null);
    }

    @Override
    public View createView()
    {
        super.createView();

        return view;
    }

    @Override
    public void onClose() {
        super.onClose();


    }
}

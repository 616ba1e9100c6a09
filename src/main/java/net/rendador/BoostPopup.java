/*
 * Builds the memory-boost popup. prepareData works out a used-memory percentage, taken from remote
 * config or from device memory totals, and highlights it inside a formatted title. findViews shows
 * that title in ad_pop_list_layout. onAction opens either the boost screen or the result screen,
 * depending on how long ago the last boost stamp was written. The view steps follow
 * PopupBase.createView's order, so showInfo is filled before findViews reads it.
 */
package net.rendador;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.ProcessInfoBean;
import com.valbelix.sty.pop.checker.BasePopChecker;
import com.cm.clnlib.push.model.notify.BaseShow;
import com.tinna.bui.nupy.R;

import java.util.List;

import app.core.AppContextHolder;

public class BoostPopup extends PopupBase
{
    public BoostPopup(Context context, List<ProcessInfoBean> processInfoBeanList)
    {
        super(context);
        if (processInfoBeanList == null || processInfoBeanList.size() <= 0)
        {
            // A null or empty process list sets the inherited priority to 2; otherwise the
            // priority stays as the base class left it.
            priority = 2;
        }
    }

    @Override
    public String getCheckerType()
    {
        return BasePopChecker.PopType.BOOST;
    }

    @Override
    void findViews()
    {
        super.findViews();

        ((ImageView) view.findViewById(R.id.iv_title)).setImageResource(showInfo.iconRes);
        ((TextView) view.findViewById(R.id.tv_title)).setText(showInfo.title);
        ((TextView) view.findViewById(R.id.content)).setText(showInfo.summary);
        ((Button) view.findViewById(R.id.btn_ok)).setText(R.string.booster);

        loadAd();
    }

    @Override
    public void prepareData()
    {
        super.prepareData();

        // A positive remote value overrides the measured one, and 0 or less falls back to measuring.
        float usedPercent = RemoteConfig.getInstance().getMemoryUsedPercent();
        if (usedPercent <= 0)
        {
            long totalMemory = DeviceMemory.getTotalMemory();
            long availableMemory = MemoryUtil.getAvailableMemory(AppContextHolder.getInstance());

            // Worked example: 4000 total and 1000 available gives 3000*100/4000 = 75, truncated to
            // int and then stored back as the float 75.0.
            usedPercent = (int) ((totalMemory - availableMemory) * 100.0F / totalMemory);
        }

        String originText = TextConfig.boostTextFormat;
        // Concatenating a float keeps the decimal part, so 75.0 gives "75.0%" and a remote 62.5
        // gives "62.5%".
        String text = usedPercent + "%";
        String title = TextConfig.boostSummary;
        String content = TextConfig.boostDetail;

        // Taken before the replace, so it marks where the inserted percentage will begin; if ###
        // sits at index 7 and text is "75.0%", the span runs from 7 to 12.
        int redStart = originText.indexOf("###");
        if (TextUtils.isEmpty(text))
        {
            text = "";
        }
        int redEnd = redStart + text.length();
        originText = originText.replace("###", text);

        // No ### in the format means indexOf returned -1; the whole resulting string is then
        // highlighted instead.
        if (redStart < 0)
        {
            redStart = 0;
            redEnd = originText.length();
        }

        final SpannableStringBuilder redText = SpanUtil.highlight(context, originText, redStart, redEnd, context.getResources().getColor(R.color.notify_red));

        showInfo = new BaseShow.ShowInfo();
        showInfo.style = BaseShow.FakeStyle.NOTIFY;
        showInfo.title = redText;
        showInfo.summary = title;
        showInfo.iconRes = R.drawable.notification_boost;
        showInfo.detail = content;
    }

    @Override
    public void onAction()
    {
        super.onAction();

        // More than 300000 ms (five minutes) since the boost stamp, or no stamp stored, opens the
        // boost screen; a more recent stamp shows the result screen with zero clean space and
        // memory.
        if (System.currentTimeMillis() - ProtectionService.getInstance().getLong(ProtectionService.PhoneBoost.KEY, 0l) > 300000)
        {
            Intent intent = new Intent(context, phone.boost.PhoneBoostActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Constant.IntentAction.INTNT_TYPE, Constant.IntentAction.INTNT_TYPE_CARD_CLICK);
            intent.putExtra(Constant.ProcessKey.ProcessTypeSource , Constant.ProcessKey.ProcessTypeFromSource.fromDialog);
            context.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(context, process.result.ui.ProcessActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Constant.ProcessKey.ProcessTypeSource , Constant.ProcessKey.ProcessTypeFromSource.fromDialog);
            intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.PHONE_BOOST);
            intent.putExtra(Constant.ProcessKey.PhoneBoost.CleanSpace, 0);
            intent.putExtra(Constant.ProcessKey.PhoneBoost.UseMemory, 0);
            context.startActivity(intent);
        }
    }

    @Override
    void inflateView()
    {
        super.inflateView();
        // findViews in this class expects this layout to contain iv_title, tv_title, content and
        // btn_ok.
        view = LayoutInflater.from(context).inflate(R.layout.ad_pop_list_layout, null);
    }

    @Override
    public View createView()
    {
        super.createView();

        return view;
    }
}

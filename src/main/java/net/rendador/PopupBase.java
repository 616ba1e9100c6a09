/*
 * Base for popups shown through BaseShow. createView fixes the order inflateView, prepareData,
 * findViews, and subclasses override these steps to inflate their layout, fill showInfo and bind
 * views. show wraps the popup in a notification-style or dialog-style wrapper, chosen by
 * showInfo.style, and hands the wrapper to PopupManager; enqueue hands over the popup itself.
 * findViews fills the view fields, which subclasses and loadAd then share.
 */
package net.rendador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valbelix.sty.constant.Constant;
import com.cm.clnlib.push.model.notify.BaseShow;
import com.tinna.bui.nupy.R;

import app.core.AppContextHolder;

import net.util.ScreenUtils;

public abstract class PopupBase extends BaseShow
{
    Context context;
    LayoutInflater inflater;
    View view;
    Button cancelButton;
    Button okButton;
    View contentView;
    View rootView;
    ViewGroup adLayout;

    public abstract  String getCheckerType();

    public PopupBase(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

    }

    protected void loadAd() {
        int adLayoutRes = R.layout.pop_ad_layout;
        // Ad size in dp: display width less 40, height at a 320:250 ratio with integer division; a
        // 400 dp screen gives 360 by 281.
        int width = ScreenUtils.getDisplayWidthDp(AppContextHolder.getContext()) - 40;
        int height = 250 * (width) / 320;
        // Call only after findViews, since the callbacks below toggle adLayout.
        AdManager.getInstance().loadNativeAd(Constant.AD_SLOT_NAME.SLOT_POP_AD, adLayout, adLayoutRes, width, height,
                new AdListener<AdItem>() {
                    @Override
                    public void onAdShown(AdItem ad) {
                        super.onAdShown(ad);
                    }

                    @Override
                    public void onAdFailed(AdItem ad, int errCode, String msg, Object errObject) {
                        super.onAdFailed(ad, errCode, msg, errObject);
                        // Hidden on failure and made visible on load, so a failed ad leaves no
                        // empty slot.
                        adLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded(AdItem ad) {
                        super.onAdLoaded(ad);
                        adLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(AdItem ad) {
                        super.onAdClicked(ad);
                    }
                }, true);
    }

    public View getContentView() {
        return contentView;
    }

    public View getCancelButton()
    {
        return cancelButton;
    }

    public View getOkButton()
    {
        return okButton;
    }

    public void onClose()
    {

    }

    public View createView()
    {
        // Order matters: findViews reads both the inflated view and the showInfo that prepareData
        // builds.
        inflateView();
        prepareData();
        findViews();
        return view;
    }

    public void onAction()
    {

    }

    public void prepareData()
    {

    }

    void inflateView()
    {

    }

    void findViews()
    {
        // Any id missing from the subclass layout leaves its field null.
        cancelButton = view.findViewById(R.id.btn_cancel);
        okButton = view.findViewById(R.id.btn_ok);
        contentView = view.findViewById(R.id.content_view);
        rootView = view.findViewById(R.id.root);
        adLayout = view.findViewById(R.id.ad_layout);
    }

    @Override
    public boolean show(Context context)
    {
        // Lets show run before createView by building showInfo on demand.
        if (showInfo == null)
        {
            prepareData();
        }

        // Only NOTIFY gets the notification-style wrapper; any other style value, null included,
        // goes to the dialog wrapper.
        if (showInfo.style == FakeStyle.NOTIFY)
        {
            NotifyStylePopup popupNotification = new NotifyStylePopup(context, this);
            PopupManager.getInstance(context).add(popupNotification);
        } else {
            DialogStylePopup popupDialog = new DialogStylePopup(context, this);
            PopupManager.getInstance(context).add(popupDialog);
        }

        // Reports true on every path; what happens next is up to PopupManager.
        return true;
    }

    @Override
    public boolean enqueue(Context context)
    {
        // Queues this popup directly, without the style wrapper that show adds.
        PopupManager.getInstance(context).add(this);
        return true;
    }
}

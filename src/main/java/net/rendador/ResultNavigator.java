package net.rendador;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import process.result.ui.ProcessActivity;

/**
 * Where the scan result screen goes next (the result page, an app's system details screen) and
 * its background colour changes.
 */
public class ResultNavigator
{
    private final Activity activity;
    private final List<Animator> animators = new ArrayList<>();

    public ResultNavigator(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Saves the scan's statistics (a process type saves its own count), then opens the result
     * page with the extras and the type, and closes the screen when finish is set.
     */
    public void navigateResult(Bundle extras, boolean finish, AppEntity.ProcessType type)
    {
        if (type == AppEntity.ProcessType.SECURITY_SCAN || type == AppEntity.ProcessType.DEEP_SCAN)
        {
            ScanManager.getInstance().saveStatistics();
        }
        else
        {
            ScanManager.getInstance().saveProcessStatistics(type);
        }
        Intent intent = new Intent(activity, ProcessActivity.class);
        intent.putExtras(extras);
        intent.putExtra(Constant.ProcessKey.ProcessType, type);
        activity.startActivity(intent);
        if (finish)
        {
            activity.finish();
        }
    }

    public void openAppDetails(String packageName, int requestCode)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fades the view's background from one colour resource to the other in 500 ms, starting after
     * delay ms.
     */
    public void transitionColor(final View view, int delay, int fromColorRes, int toColorRes)
    {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(),
                ContextColors.getColor(activity, fromColorRes), ContextColors.getColor(activity, toColorRes));
        animator.setStartDelay(delay);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animators.add(animator);
        animator.start();
    }

    /**
     * Lets go of the colour transitions that have ended; running ones go on.
     */
    public void release()
    {
        Iterator<Animator> iterator = animators.iterator();
        while (iterator.hasNext())
        {
            if (!iterator.next().isStarted())
            {
                iterator.remove();
            }
        }
    }
}

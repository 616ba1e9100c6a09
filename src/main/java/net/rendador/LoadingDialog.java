/*
 * A titleless dialog whose RotateView is driven by an endless linear animator; the animator starts
 * in onStart and is cancelled in onStop, so it runs only while the dialog shows.
 */
package net.rendador;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.animation.LinearInterpolator;

import com.tinna.bui.nupy.R;

import widget.RotateView;

/**
 * A turning RotateView, one turn a second, while the dialog shows.
 */
public class LoadingDialog extends Dialog
{
    private final ValueAnimator turn;

    public LoadingDialog(Activity activity)
    {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        final RotateView rotateView = findViewById(R.id.loading_rotate);
        // Progress goes from 0 to 100 in each one-second cycle, then starts again at 0.
        turn = ValueAnimator.ofFloat(0, 100);
        turn.setDuration(1000);
        turn.setRepeatCount(ValueAnimator.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        turn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                rotateView.setProgress((float) animation.getAnimatedValue());
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        turn.start();
    }

    @Override
    protected void onStop()
    {
        // Cancelled before super.onStop, so the infinite animator stops updating a view that is no
        // longer shown.
        turn.cancel();
        super.onStop();
    }
}

/*
 * Rotates an ImageView around its centre in proportion to a progress value, mapping 0..maxProgress
 * onto 0..360 degrees.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateView extends ImageView implements Runnable {

	private Context context = null;
	private float angle = 0;
	private int maxProgress = 100;
	private final String tag = "RotateView";
	
	public RotateView(Context context,AttributeSet attrs) {
		super(context,attrs);
		setProgress(0);
		this.context = context;
	}
	
	public RotateView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Setting the pivot on every layout keeps the rotation centred after size changes.
		setPivotX(getMeasuredWidth() / 2);
		setPivotY(getMeasuredHeight() / 2);
	}
	
	public void setMaxProgress(int maxProgress){
		this.maxProgress = maxProgress;
	}
	
	public void setProgress(float progress){
		// maps progress in [0, maxProgress] to a rotation in degrees
		angle = 1.0f * progress / maxProgress * 360.0f;
		setRotation(angle);
	}

	@Override
	public void run() {
	}
	
}

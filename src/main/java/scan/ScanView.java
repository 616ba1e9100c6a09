/*
 * Draws a radar-style scan: three translucent white rings and a dot around a fixed centre,
 * particle bitmaps on a circle inside the outer ring, and a rotating needle made of a line and a
 * bitmap. startIntro grows the needle, then hands control to startSweep, which repeats one-second
 * turns until progress reaches 100; finishSweep then makes a last faster turn and shrinks the
 * needle, and startFadeOut collapses the rings and dot before calling the OnFinishListener. Each
 * animator writes one float field and invalidates, and onDraw reads those fields only while active
 * is true. The particles list is shared by onDraw and recycleParticles under a lock on the list
 * itself.
 */
package scan;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.tinna.bui.nupy.R;

import java.util.ArrayList;
import java.util.Random;

import net.util.ScreenUtils;

public class ScanView extends View {

    /**
     * Multiplied into each shape's radius in onDraw, so 0 draws nothing and 1 draws full size;
     * nothing in this class raises them above 0, and the fade-out animates them from 1 back to 0.
     */
    public float outerRingScale = 0;
    public float middleRingScale = 0;
    public float innerRingScale = 0;
    public float dotScale = 0;
    /**
     * Needle length as a fraction of outerRadius; above 0.3 the needle bitmap is drawn as well,
     * with alpha needleLength * 255.
     */
    public float needleLength = 0;
    /**
     * Compared with 100 each time a sweep turn ends.
     */
    public float progress = 0;
    /**
     * outerRadius * cos 45°, about 0.707 of it; with outerRadius 282 this is about 199.4, and
     * Particle places bitmaps at nine tenths of that.
     */
    public float particleRadius = 0;
    /**
     * Gate for all drawing: while false, onDraw draws nothing even though the animators keep
     * running.
     */
    public boolean active = false;
    public AnimatorSet startAnimator;
    public AnimatorSet holdAnimator;
    public ValueAnimator sweepAnimator;
    public AnimatorSet finishAnimator;
    public AnimatorSet fadeOutAnimator;
    public ValueAnimator spareAnimator;
    public int particleCount = 6;
    public ArrayList<Particle> particles = new ArrayList<>();
    /**
     * Compared against each particle's delay, and it shrinks the particle's extra scale and
     * opacity: at 0 a particle gets scale + 0.1 and full opacity, at 1 its base scale and 0.7
     * opacity.
     */
    public float fraction;
    /**
     * Square enclosing the outer ring; the whole needle bitmap is stretched into it.
     */
    public Rect needleRect;
    public Bitmap needleBitmap;
    private OnFinishListener listener;
    /**
     * Set when the fade-out starts and never cleared, so particles stay hidden from then on.
     */
    private boolean finished;
    /**
     * centerX comes from the screen width rather than the view's width, and centerY puts the top
     * of the outer ring 20 dp below the view's top.
     */
    private int centerX;
    private int centerY;
    private int outerRadius;
    private int middleRadius;
    private int innerRadius;
    private int dotRadius;
    private Paint needlePaint;
    private Paint bitmapPaint;
    private Paint ringPaint;
    private Paint dotPaint;
    private Paint linePaint;
    private float sweepAngle = 0;
    private Matrix matrix;
    private Camera camera;

    public ScanView(Context context) {
        super(context);
        init(context);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The dp values are diameters, halved into radii; if dpToPx gives 564 for 188 dp,
        // outerRadius is 282.
        outerRadius = ScreenUtils.dpToPx(context, 188) / 2;
        middleRadius = ScreenUtils.dpToPx(context, 125) / 2;
        innerRadius = ScreenUtils.dpToPx(context, 62) / 2;
        dotRadius = ScreenUtils.dpToPx(context, 10) / 2;
        centerX = ScreenUtils.getScreenWidth(context) / 2;
        centerY = ScreenUtils.dpToPx(context, 20) + outerRadius;
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.FILL);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(ScreenUtils.dpToPx(context, 2));
        linePaint.setStyle(Paint.Style.FILL);
        particleRadius = (float) (outerRadius * Math.cos(Math.toRadians(45)));
        camera = new Camera();
        matrix = new Matrix();
        needleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.scan_needle);
        // Uses the centre and outer radius computed above, so it has to come after them.
        needleRect = new Rect(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        needlePaint = new Paint();
        needlePaint.setAntiAlias(true);
    }

    /**
     * Starts the scan sequence: a running intro is cancelled, then needleLength grows from 0 to 1
     * over 300 ms, and the set's end listener starts the sweep loop. A cancelled AnimatorSet also
     * reports onAnimationEnd, so the replaced intro can start a sweep too, which is why startSweep
     * cancels a running sweep first.
     */
    public void startIntro() {
        if (startAnimator != null && startAnimator.isRunning()) {
            startAnimator.cancel();
        }
        startAnimator = new AnimatorSet();
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                needleLength = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        startAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startSweep();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        startAnimator.playSequentially(valueAnimator);
        startAnimator.start();
    }

    /**
     * Plays one linear 360° turn per second. At the end of each turn the listener reads progress
     * and either starts the finishing turn or calls this method again, so the loop lasts until
     * progress reaches 100 or the view is detached.
     */
    private void startSweep() {
        if (sweepAnimator != null && sweepAnimator.isRunning()) {
            // Its end listener would start a second sweep loop.
            sweepAnimator.removeAllListeners();
            sweepAnimator.cancel();
        }
        // A new animator each turn resets sweepAngle to 0, which looks the same as 360, so the
        // rotation appears continuous.
        sweepAnimator = ObjectAnimator.ofFloat(0.0f, 360.0f);
        sweepAnimator.setInterpolator(new LinearInterpolator());
        sweepAnimator.setDuration(1000);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sweepAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // keep sweeping until the progress reaches 100
                if (progress >= 100) {
                    finishSweep();
                } else {
                    startSweep();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        sweepAnimator.start();
    }

    /**
     * Runs a 600 ms turn, faster than the one-second loop turns, and then shrinks the needle over
     * 300 ms. playSequentially keeps the two in order, and the fade-out starts only when both have
     * ended.
     */
    void finishSweep() {
        if (finishAnimator != null && finishAnimator.isRunning()) {
            finishAnimator.cancel();
        }
        finishAnimator = new AnimatorSet();
        ValueAnimator finishSweepAnimator = ObjectAnimator.ofFloat(0.0f, 360.0f);
        finishSweepAnimator.setInterpolator(new LinearInterpolator());
        finishSweepAnimator.setDuration(600);
        finishSweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // As needleLength falls below 0.3 the needle bitmap disappears, while the line keeps
        // shrinking to zero length.
        ValueAnimator hideNeedleAnimator = ObjectAnimator.ofFloat(1f, 0f);
        hideNeedleAnimator.setDuration(300);
        hideNeedleAnimator.setInterpolator(new DecelerateInterpolator());
        hideNeedleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                needleLength = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        finishAnimator.playSequentially(finishSweepAnimator, hideNeedleAnimator);
        finishAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startFadeOut();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        finishAnimator.start();
    }

    /**
     * Collapses all four shapes at once, staggered by start delay: inner ring at 0 ms, middle at
     * 75, outer at 150 and dot at 225, each lasting 300 ms, so the set ends after 525 ms.
     */
    void startFadeOut() {
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
        }
        fadeOutAnimator = new AnimatorSet();
        ValueAnimator dotAnimator = ObjectAnimator.ofFloat(1f, 0f);
        dotAnimator.setInterpolator(new AccelerateInterpolator());
        dotAnimator.setDuration(300);
        dotAnimator.setStartDelay(225);
        dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        ValueAnimator biggestCircleAnimator = ObjectAnimator.ofFloat(1f, 0f);
        biggestCircleAnimator.setInterpolator(new AccelerateInterpolator());
        biggestCircleAnimator.setDuration(300);
        biggestCircleAnimator.setStartDelay(150);
        biggestCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                outerRingScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        ValueAnimator middleCircleAnimator = ObjectAnimator.ofFloat(1f, 0f);
        middleCircleAnimator.setDuration(300);
        middleCircleAnimator.setStartDelay(75);
        middleCircleAnimator.setInterpolator(new AccelerateInterpolator());
        middleCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                middleRingScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        ValueAnimator innerCircleAnimator = ObjectAnimator.ofFloat(1f, 0f);
        innerCircleAnimator.setDuration(300);
        innerCircleAnimator.setInterpolator(new DecelerateInterpolator());
        innerCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerRingScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        fadeOutAnimator.playTogether(dotAnimator, biggestCircleAnimator, middleCircleAnimator, innerCircleAnimator);
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the particles as soon as the collapse begins, rather than after it.
                finished = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener may be unset; when set, it is told once, after all four shapes have
                // reached 0.
                if (listener != null) {
                    listener.onScanFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOutAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (active) {
            // An alpha of 25 of 255 is about 10% opacity. The filled rings overlap, so the middle
            // is covered by three layers and looks brighter than the outer band.
            ringPaint.setAlpha(25);
            canvas.drawCircle(centerX, centerY, outerRingScale * outerRadius, ringPaint);
            canvas.drawCircle(centerX, centerY, middleRingScale * middleRadius, ringPaint);
            canvas.drawCircle(centerX, centerY, innerRingScale * innerRadius, ringPaint);
            canvas.drawCircle(centerX, centerY, dotScale * dotRadius, dotPaint);
            // Same lock as recycleParticles, so bitmaps are not recycled or removed during this
            // loop.
            synchronized (particles) {
                for (int i = 0; i < particles.size(); i++) {
                    final Particle particle = particles.get(i);
                    // A particle shows once fraction reaches its delay, as long as its bitmap is
                    // still usable and the fade-out has not started.
                    if (particle.delay <= fraction && particle.bitmap.isRecycled() == false && finished == false) {
                        float bitmapWidth = particle.bitmap.getWidth();
                        float bitmapHeight = particle.bitmap.getHeight();
                        // For example, with fraction 0.5 and particle.scale 0.7, scale is 0.75 and
                        // alpha is (0.7 + 0.15) * 255, truncated to 216.
                        float scale = particle.scale + 0.1f * (1 - fraction);
                        bitmapPaint.setAlpha((int) ((0.7f + 0.3f * (1 - fraction)) * 255));
                        camera.save();
                        camera.getMatrix(matrix);
                        camera.restore();
                        // scale the bitmap around its own center
                        matrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
                        if (scale != 1f) {
                            matrix.postScale(scale, scale);
                        }
                        // Shifts the scaled image so that its top-left corner is at the origin.
                        // With a 100 px wide bitmap at scale 0.75, x spans -50..50, then
                        // -37.5..37.5 after scaling, then 0..75.
                        matrix.postTranslate(bitmapWidth * scale / 2f, bitmapHeight * scale / 2f);
                        // bounds.left and top are the particle position minus its offset, so each
                        // particle is shifted diagonally by between -9 and 9 px.
                        float x = particle.bounds.left;
                        float y = particle.bounds.top;
                        canvas.save();
                        // Together with the matrix, this centres the scaled bitmap on (x, y): in
                        // the example, moving by x - 37.5 puts the 0..75 image at x - 37.5..x +
                        // 37.5.
                        canvas.translate(x - bitmapWidth * scale / 2f, y - bitmapHeight * scale / 2f);
                        canvas.drawBitmap(particle.bitmap, matrix, bitmapPaint);
                        canvas.restore();
                        // Clears this particle's transforms so the next one starts from the
                        // camera's matrix instead of adding to them.
                        matrix.reset();
                    }
                }
            }
            // The needle is skipped before the intro has moved anything.
            if (sweepAngle > 0 || needleLength > 0) {
                canvas.save();
                // The line is drawn downward from the centre and then rotated clockwise, so at
                // sweepAngle 0 it points up and to the right, and it turns clockwise as sweepAngle
                // grows.
                canvas.rotate(225 + sweepAngle, centerX, centerY);
                canvas.drawLine(centerX, centerY, centerX, centerY + needleLength * outerRadius, linePaint);
                canvas.restore();
                // Fades the bitmap with the needle: at needleLength 0.5 its alpha is 127.
                if (needleLength > 0.3f) {
                    canvas.save();
					canvas.rotate(45 + sweepAngle, centerX, centerY);
                    needlePaint.setAlpha((int) (needleLength * 255));
                    // With a null source rectangle the whole bitmap is scaled into needleRect, so
                    // it rotates with the canvas around the centre.
                    canvas.drawBitmap(needleBitmap, null, needleRect, needlePaint);
                    canvas.restore();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closed before the end: neither the intro nor the sweep starts another turn.
        for (Animator animator : new Animator[]{startAnimator, sweepAnimator}) {
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
            }
        }
    }

    /**
     * Only stores the value. It is read at the end of the current sweep turn, so reaching 100
     * takes effect within about one second.
     */
    public void setCurrentProgress(float value) {
        progress = value;
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Recycles every particle bitmap and empties the list under the shared lock. Later frames then
     * find no particles, and the isRecycled check in onDraw skips any bitmap recycled elsewhere.
     */
    public final void recycleParticles() {
        synchronized (particles) {
            for (Particle particle : particles) {
                particle.bitmap.recycle();
            }
            particles.clear();
        }
    }

    public interface OnFinishListener {
        void onScanFinished();
    }

    /**
     * Holds the position, scale and appearance threshold of one particle bitmap, all fixed at
     * construction.
     */
    public static class Particle {
        Bitmap bitmap;
        RectF bounds;
        float scale;
        float delay;
        int angle;

        /**
         * Places particle number order out of count evenly around the circle, clockwise from the
         * top. With count 6 and order 1, angle is 60°; with radius 179.5, x is about centerX +
         * 155.4 and y is centerY - 89.7. count must be above 0, and 360 / count is integer
         * division, so count 7 gives 51° steps.
         */
        public Particle(ScanView scanView, Bitmap bitmap, int order, int count) {
            Random random = new Random();
            this.bitmap = bitmap;
            int spaceAngle = 360 / count;
            this.angle = order * spaceAngle;
            float radius = scanView.particleRadius * 9.0f / 10.0f;
            float x = (float) Math.sin(Math.toRadians(angle)) * radius;
            float y = (float) Math.cos(Math.toRadians(angle)) * radius;
            x += scanView.centerX;
            // Subtracting the cosine term puts angle 0 above the centre, because screen y grows
            // downward.
            y = scanView.centerY - y;
            // A random signed offset from -9 to 9 px, used as jitter for the drawn position.
            int offset = (random.nextBoolean() ? 1 : -1) * random.nextInt(10);
            // Base scale from 0.6 to just under 0.8.
            scale = 0.6f + random.nextFloat() * 0.2f;
            // One of 0, 0.15, 0.3, 0.45 or 0.6, so particles appear in up to five steps as
            // fraction grows.
            delay = random.nextInt(5) * 0.15f;
            bounds = new RectF(x - offset, y - offset, x + offset, y + offset);
        }
    }

}

package com.dorrira.facesdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Overlay with a translucent fill, a prompt, a rotating 90° arc, and a cleared circle inside the
 * arc.
 */
public class FaceView extends View {

    private Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int colorBg =  0x7AD0D0D0;
    private int colorCycle = 0xFF358DFF;
    private int start_index = 0;
    private Timer timer = null;
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static with a weak reference, so queued messages do not keep a detached view alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<FaceView> mActivity;

        private MyHandler(FaceView activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FaceView cameraActivity = mActivity.get();
            if (null == cameraActivity) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Each tick advances the arc's start angle by 1°. At one tick per 2 ms that is
                    // about 500°/s.
                    cameraActivity.start_index++;
                    cameraActivity.invalidate();
                    break;
                default:
                    break;
            }
        }
    }

    public FaceView(Context context) {
        super(context);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pix4_width = getWidth();
        int pix4_height = getHeight();

        paint.setColor(colorBg);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(0, 0, pix4_width, pix4_height, paint);

        paint.setColor(colorCycle);
        // Both corners come from the width, so the text centre is at x = y = (width - 60) / 2. For
        // width 1080 that is 510.
        float right = pix4_width - 80;
        RectF mRectFInner = new RectF(20, 20, right, right);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8);
        paint.setTextSize(50);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Moves the baseline by half the text height minus the descent, so the text is vertically
        // centred on the rect.
        float baseline = mRectFInner.centerY()+ ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        canvas.drawText("把脸移入框内, 保持适当距离", mRectFInner.centerX(), baseline, paint);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        // A circle centred at (w/2, 3h/5) with radius 3w/8, using integer division. For 1080×1920
        // the centre is (540, 1152) and the radius is 405.
        RectF mRectFArc = new RectF(pix4_width/8, pix4_height / 5 * 3 - pix4_width/8*3, pix4_width/8*7, pix4_height / 5 * 3 + pix4_width/8*3);
        canvas.drawArc(mRectFArc, start_index, 90, false, paint);

        /* clear the circle inside the arc */
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The radius is 10 px under the arc's, so the 10 px stroke (±5 px around 405) is never
        // erased.
        canvas.drawCircle(pix4_width/2, pix4_height / 5 * 3, pix4_width/8*3-10, eraser);
        eraser.setXfermode(null);
    }

    /**
     * Calling it again has no effect. The timer thread only posts messages, and mHandler redraws
     * on its own looper.
     */
    public void startFunction() {
        if (null == timer) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(1);
                }
            }, 2, 2);
        }
    }

    /**
     * Nulling the timer lets startFunction start again. The redraw leaves the arc at its last
     * angle.
     */
    public void stopFunction() {
        if (null != timer) {
            timer.cancel();
            timer = null;
            invalidate();
        }
    }
}

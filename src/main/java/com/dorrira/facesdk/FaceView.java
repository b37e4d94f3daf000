/*
 * Draws a translucent face-capture overlay: a tinted full-view background, a centred prompt, a
 * 90-degree arc that rotates around a circle placed at three fifths of the height, and a cleared
 * disc inside that arc. startFunction runs a Timer that posts message 1 every 2 ms. The handler,
 * on the view's thread, advances startAngle by one degree and invalidates, so the arc turns a full
 * circle in about 720 ms. stopFunction stops the rotation and redraws once at the last angle.
 */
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

public class FaceView extends View {

    private Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int colorBg =  0x7AD0D0D0;
    private int colorCircle = 0xFF358DFF;
    private int startAngle = 0;
    private Timer timer = null;
    /**
     * Created with the view, so it is bound to the looper of the thread that constructs the view.
     * The Timer thread only posts to it and never touches the view directly.
     */
    private final MyHandler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        /**
         * A weak reference lets a queued message arrive after the view is gone without keeping the
         * view alive; handleMessage then returns early.
         */
        private WeakReference<FaceView> mView;

        private MyHandler(FaceView view) {
            this.mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FaceView faceView = mView.get();
            if (null == faceView) {
                return;
            }
            switch (msg.what) {
                case 1:
                    faceView.startAngle++;
                    faceView.invalidate();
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
        int width = getWidth();
        int height = getHeight();

        paint.setColor(colorBg);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setColor(colorCircle);
        float right = width - 80;
        RectF innerRect = new RectF(20, 20, right, right);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8);
        paint.setTextSize(50);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Adds half the font height minus its descent so the text is vertically centred on
        // innerRect. With width 800, innerRect spans 20 to 720 and centres at (370, 370).
        float baseline = innerRect.centerY()+ ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        canvas.drawText("把脸移入框内, 保持适当距离", innerRect.centerX(), baseline, paint);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        // Integer arithmetic: with width 800 and height 1000 the centre is (400, 600), the radius
        // is 300 and the box runs from (100, 300) to (700, 900).
        RectF arcRect = new RectF(width/8, height / 5 * 3 - width/8*3, width/8*7, height / 5 * 3 + width/8*3);
        canvas.drawArc(arcRect, startAngle, 90, false, paint);

        /* clear the circle inside the arc */
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The radius is 10 less than the arc's, e.g. 290 against 300, so the 10-pixel stroke,
        // spanning 295 to 305, stays outside the cleared disc.
        canvas.drawCircle(width/2, height / 5 * 3, width/8*3-10, eraser);
        eraser.setXfermode(null);
    }

    public void startFunction() {
        // Calling again while a timer runs does nothing, and stopFunction must null the timer
        // before rotation can restart.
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

    public void stopFunction() {
        if (null != timer) {
            timer.cancel();
            timer = null;
            invalidate();
        }
    }
}

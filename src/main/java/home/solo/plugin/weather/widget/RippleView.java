/*
 * Draws an animated ripple: a fixed faint base ellipse, up to three growing and fading ellipses,
 * and a location pin standing on the center. A Handler bound to the creating thread's looper acts
 * as the animation clock: each message redraws the view and, while isWaving is set, advances three
 * counters and reposts itself 30 ms later. onDraw turns each counter into a radius and an alpha,
 * so nothing moves until startWaving is called, and stopWaving lets the loop end after one more
 * redraw.
 */
package home.solo.plugin.weather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import home.solo.plugin.weather.R;

/**
 *
 * 水波纹的效果
 *
 */
public class RippleView extends TextView {

    /** bitmap width */
    private static final int WIDTH = 600;

    private int mRadiusSmall = 0;

    /**
     * Starting 33 and 66 steps behind the small ring staggers the three rings over the 0–100
     * cycle; a negative value keeps that ring hidden in onDraw until it reaches 0.
     */
    private int mRadiusMedium = -1 * WIDTH / 18;

    private int mRadiusBig = -1 * WIDTH / 9;

    private boolean isWaving = false;

    private int mBitmapWidth = 0;

    private int mBitmapHeight = 0;

    private Paint mRipplePaint;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            invalidate();

            // Each counter wraps from 101 back to 0, so all stay within 0..100 and keep their
            // spacing; one cycle is 101 ticks, about 3 s at 30 ms per tick.
            if (isWaving) {
                ++mRadiusSmall;
                if (mRadiusSmall > 100) {
                    mRadiusSmall = 0;
                }

                ++mRadiusMedium;
                if (mRadiusMedium > 100) {
                    mRadiusMedium = 0;
                }

                ++mRadiusBig;
                if (mRadiusBig > 100) {
                    mRadiusBig = 0;
                }

                // Reposting only while waving is what lets stopWaving end the loop.
                sendEmptyMessageDelayed(0, 30);
            }
        }
    };

    public RippleView(Context context) {
        super(context);
        init(null, 0);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        int color = getResources().getColor(R.color.ripple_color);

        // Default size used by onMeasure and onDraw until setDimension replaces it.
        mBitmapHeight = 428;
        mBitmapWidth = 428;
        mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRipplePaint.setColor(color);
        mRipplePaint.setAntiAlias(true);
        mRipplePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured size always comes from the two fields, whatever the parent's measure specs
        // allow.
        setMeasuredDimension(mBitmapWidth, mBitmapHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With the default 428 px: center (214, 214), offsetHeight 85 and downRadius 21, since
        // each division is done in integers before conversion to float.
        float cX = mBitmapWidth / 2;
        float cY = mBitmapHeight / 2;

        float offsetHeight = mBitmapHeight / 5;

        float downRadius = mBitmapHeight / 20;

        /** 普通大小的圆圈 **/
        mRipplePaint.setAlpha(110);
        drawOval(canvas, cX, cY, downRadius, mRipplePaint);

        /** small **/
        int curSmallAlpha = 110 - mRadiusSmall;
        // The radius grows linearly from downRadius to downRadius + offsetHeight as the counter
        // goes 0 to 100, reaching 21 + 85 = 106 px at the default size, while alpha falls from 110
        // to 10.
        float curSmallRadius = downRadius + mRadiusSmall * offsetHeight / 100;
        mRipplePaint.setAlpha(curSmallAlpha);
        drawOval(canvas, cX, cY, curSmallRadius, mRipplePaint);

        /** medium **/
        if (mRadiusMedium >= 0) {
            int curMediumAlpha = 110 - mRadiusMedium;
            float curMediumRadius = downRadius + mRadiusMedium * offsetHeight / 100;
            mRipplePaint.setAlpha(curMediumAlpha);
            drawOval(canvas, mBitmapWidth/2, mBitmapHeight/2, curMediumRadius, mRipplePaint);
        }

        /** big **/
        if (mRadiusBig >= 0) {
            int curBigApha = 110 - mRadiusBig;
            float curBigRadius = downRadius + mRadiusBig * offsetHeight / 100;
            mRipplePaint.setAlpha(curBigApha);
            drawOval(canvas, cX, cY, curBigRadius, mRipplePaint);
        }

        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.location);
        Bitmap bm = bd.getBitmap();
        int bh = bm.getHeight();
        int bw = bm.getWidth();
        // The pin's bottom edge sits on the center, so it appears to stand on the ripples.
        canvas.drawBitmap(bm, cX - bw / 2, cY - bh, new Paint());
    }

    private void drawOval(Canvas canvas, float cX, float cY, float radius, Paint paint) {
        // The ellipse is twice as wide as tall plus 40 px: radius 21 at center 214 gives the rect
        // 152..276 by 193..235.
        float left = cX - 2 * radius - 20;
        float right = cX + 2 * radius + 20;
        float top = cY - radius;
        float bottom = cY + radius;
        canvas.drawOval(new RectF(left, top, right, bottom), paint);
    }

    /**
     * Takes effect on the next measure and draw pass.
     */
    public void setDimension(int width, int height) {
        mBitmapWidth = width;
        mBitmapHeight = height;
    }

    public boolean isWaving() {
        return isWaving;
    }

    public void startWaving() {
        isWaving = true;
        // Clearing pending ticks first keeps repeated calls from running two loops at double
        // speed.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
    }

    public void stopWaving() {
        isWaving = false;
    }
}

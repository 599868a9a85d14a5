/*
 * Draws a multi-day temperature chart: one column per forecast with the weekday at the top, high
 * and low points joined by lines with a filled band between them, temperature labels beside the
 * points and a condition icon at the bottom. setElements stores the list and requests a redraw;
 * onDraw lays everything out from the measured size on each pass. Vertical placement is scaled
 * between the lowest low and the highest high across the list, found by minLow and maxHigh through
 * getIntegers. High, low and condition code are parsed as integers, so a non-numeric value throws
 * NumberFormatException while drawing.
 */
package home.solo.plugin.weather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import home.solo.plugin.weather.R;
import home.solo.plugin.weather.bean.Forecast;
import home.solo.plugin.weather.common.ConditionUtils;
import home.solo.plugin.weather.common.UnitUtils;
import home.solo.plugin.weather.common.WeekUtits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrendView extends View {

    private static final String TAG = "TrendView";

    private List<Forecast> mElements;
    private final Paint mTextPaint;
    private final Paint mSheetLinePaint;
    private final Paint mHighPaint;
    private final Paint mLowPaint;
    private final Paint mPathPaint;

    public TrendView(Context context) {
        this(context, null);
    }

    public TrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setShadowLayer(4, 0, 2, getResources().getColor(R.color.trend_weather_text_shadow));
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.trend_weather_text_size));

        mSheetLinePaint = new Paint();
        mSheetLinePaint.setColor(getResources().getColor(R.color.white_line_background));
        mSheetLinePaint.setStrokeWidth(1);

        mHighPaint = new Paint();
        mHighPaint.setColor(getResources().getColor(R.color.trend_high_color));
        mHighPaint.setStrokeWidth(3);
        mHighPaint.setAntiAlias(true);

        mLowPaint = new Paint();
        mLowPaint.setColor(getResources().getColor(R.color.trend_low_color));
        mLowPaint.setStrokeWidth(3);
        mLowPaint.setAntiAlias(true);

        mPathPaint = new Paint();
        mPathPaint.setAntiAlias(true);
        mPathPaint.setColor(getResources().getColor(R.color.trend_path_bg));
        mPathPaint.setStrokeWidth(3);
    }

    public void setElements(List<Forecast> elements) {
        this.mElements = elements;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The empty check also protects minLow and maxHigh, whose Collections calls throw on an
        // empty list.
        if (mElements == null || mElements.isEmpty()) return;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        canvas.drawText("Tents", 0, 0, mTextPaint);

        // 图表绘制区域
        int count = mElements.size();
        // Integer division: width 500 with 5 forecasts gives 100 px columns centered at 50, 150 …
        // 450; any remainder is left blank on the right.
        int vLineSpacing = width / count;
        // draw vertical lines
        for (int i = 1; i < count; i++) {
            canvas.drawLine(vLineSpacing * i, 0, vLineSpacing * i, height, mSheetLinePaint);
        }
        // draw horizontal lines
        int hLineSpacing = height / 4;
        // top
        canvas.drawLine(0, 0, width, 0, mSheetLinePaint);
        // second
        canvas.drawLine(0, hLineSpacing, width, hLineSpacing, mSheetLinePaint);
        // third
        canvas.drawLine(0, height - hLineSpacing, width, height - hLineSpacing, mSheetLinePaint);

        // bottom
        canvas.drawLine(0, height, width, height, mSheetLinePaint);

        // draw high and low stuffs
        int maxHigh = maxHigh();
        int minLow = minLow();
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        int fontHeight = (int)(metrics.bottom - metrics.top);
        // Reserves the label band plus one text line at top and bottom; for height 400 and
        // fontHeight 30, hLineSpacing is 100, deltaHeight 130 and curveHeight 140.
        int deltaHeight = hLineSpacing + fontHeight;
        // height available for the temperature curves
        int curveHeight = height - deltaHeight * 2;
        // Dividing by at least 1 keeps the scale finite when every high equals every low; with
        // highs up to 30 and lows down to 10, 140 px over 20 degrees gives 7 px per degree.
        float heightPerOneTemperature = curveHeight / (float) Math.max(maxHigh - minLow, 1);

        int previousPointX = -1;
        float previousPointYHigh = -1;
        float previousPointYLow = -1;

        for (int i = 0; i < count; i++) {
            Forecast forecast = mElements.get(i);
            int low  = Integer.parseInt(forecast.getLow());
            int high = Integer.parseInt(forecast.getHigh());

            int lowTemperatureOffset = low - minLow;
            int highTemperatureOffset = high - minLow;
            int centerX = vLineSpacing * i + vLineSpacing / 2;
            // Screen Y grows downward. maxHigh lands at deltaHeight and minLow at curveHeight +
            // deltaHeight.
            float highPointY = curveHeight - highTemperatureOffset * heightPerOneTemperature + deltaHeight;
            // Continuing the example, high 30 gives 140 − 20·7 + 130 = 130 and low 10 gives 140 −
            // 0 + 130 = 270, exactly the band edges.
            float lowPointY = curveHeight - lowTemperatureOffset * heightPerOneTemperature + deltaHeight;

            // draw point
            int pointRadius = 5;
            canvas.drawCircle(centerX, highPointY, pointRadius, mHighPaint);
            canvas.drawCircle(centerX, lowPointY, pointRadius, mLowPaint);

            // connect to the previous point, skipped for the first one
            if (previousPointX != -1) {
                // draw path (closeth)
                Path path = new Path();
                // The quad runs down the current column, across to the previous low, up to the
                // previous high and closes, filling the band between the two curves for this
                // segment.
                path.moveTo(centerX, highPointY);
                path.lineTo(centerX, lowPointY);
                path.lineTo(previousPointX, previousPointYLow);
                path.lineTo(previousPointX, previousPointYHigh);
                path.close();
                canvas.drawPath(path, mPathPaint);
                // draw high line
                canvas.drawLine(centerX, highPointY, previousPointX, previousPointYHigh, mHighPaint);
                // draw low line
                canvas.drawLine(centerX, lowPointY, previousPointX, previousPointYLow, mLowPaint);
            }

            // for path's left
            previousPointX = centerX;
            previousPointYHigh = highPointY;
            previousPointYLow = lowPointY;

            // The weekday name is centered in the top band, halfway down the first horizontal
            // cell.
            canvas.drawText(WeekUtits.getWeatherWeekDay(getContext(), forecast.getDay()),
                    centerX, hLineSpacing / 2, mTextPaint);

            // ascent is negative, so subtracting it puts the low label below its point, while
            // subtracting descent lifts the high label above its point.
            canvas.drawText(UnitUtils.convertToLocalTemperatureUnit(getContext(), forecast.getLow()),
                    centerX, lowPointY - metrics.ascent, mTextPaint);

            canvas.drawText(UnitUtils.convertToLocalTemperatureUnit(getContext(), forecast.getHigh()),
                    centerX, highPointY - metrics.descent, mTextPaint);

            // draw bitmap
            BitmapDrawable bDrawable = (BitmapDrawable)getResources().getDrawable(
                    ConditionUtils.getConditionSmallResource(Integer.parseInt(forecast.getCode())));
            Bitmap bitmap = bDrawable.getBitmap();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // x and y center the icon in the bottom band of the first column, and adding
            // vLineSpacing * i shifts it into column i.
            int x = vLineSpacing / 2;
            int y = height - hLineSpacing / 2;
            int bitmaplocationX = x - bitmapWidth / 2;
            int bitmaplocationY = y - bitmapHeight / 2;
            canvas.drawBitmap(bitmap, vLineSpacing * i + bitmaplocationX, bitmaplocationY, new Paint());
        }
    }

    private int minLow() {
        return Collections.min(getIntegers(false));
    }

    private int maxHigh() {
        return Collections.max(getIntegers(true));
    }

    /**
     * Collects every high or every low as integers, in list order, for the min and max lookups.
     */
    private ArrayList<Integer> getIntegers(boolean isHigh) {
        int forecastCount = mElements.size();
        ArrayList<Integer> integers = new ArrayList<>();
        for (int i = 0; i < forecastCount; i++) {
            if (isHigh) {
                integers.add(Integer.parseInt(mElements.get(i).getHigh()));
            } else {
                integers.add(Integer.parseInt(mElements.get(i).getLow()));
            }
        }
        return integers;
    }
}

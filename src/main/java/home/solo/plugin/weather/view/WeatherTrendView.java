/*
 * Draws a five-day chart of daily high and low temperatures over a dashed grid. setData turns the
 * forecasts into a two-row array of lows and highs and finds the lowest low, which serves as the
 * vertical reference. onDraw maps each day to a column centre and each temperature to a height
 * relative to that reference, caching the pixel coordinates in xPoints and yPoints. setData and
 * onSizeChanged both clear that cache, so the next draw recomputes points for new data or new
 * dimensions. Each draw then lays down the grid, a filled band between the two curves, the line
 * segments, hollow rings at each point, and formatted labels.
 */
package home.solo.plugin.weather.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import home.solo.plugin.weather.bean.DailyForecast;
import home.solo.plugin.weather.util.WeatherUtils;

import java.util.ArrayList;

/**
 * Daily temperature chart. Call {@link #setData(String, ArrayList)} first to set the data for drawing.
 */
public class WeatherTrendView extends View {
    /**
     * Kept so onDraw can look up colours, since pointPaint's colour is switched for each row on
     * every draw.
     */
    private Resources resources;

    private Paint pointPaint, fillPaint, gridPaint, holePaint, highLinePaint, lowLinePaint, textPaint;

    /**
     * Each path is reset and rebuilt on every draw. gridPath is used twice per draw, first for the
     * horizontal lines and then for the vertical ones.
     */
    private Path highLinePath, lowLinePath, fillPath, gridPath;

    /**
     * Radii of the outer point circle and of the cleared inner hole.
     */
    private float pointRadius, holeRadius;

    /**
     * Grid cell width and height in pixels.
     */
    private int columnWidth, rowHeight;

    /**
     * Temperatures per day: row 0 holds the lows, row 1 the highs.
     */
    private int[][] trendData;

    /**
     * Reference temperature: the lowest low temperature.
     */
    private int baseTemp = 0;

    /**
     * Point coordinates, used to draw the lines.
     */
    private int[][] xPoints, yPoints;

    /**
     * Passed to {@link WeatherUtils#formatTemperature(String, int)} together with each temperature.
     */
    private String cityCode;

    /**
     * Builds every paint and path once, so onDraw creates none of them. cityCode starts from
     * WeatherUtils.getCityCode, and setData replaces it.
     */
    public WeatherTrendView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        resources = context.getResources();
        fillPath = new Path();
        gridPath = new Path();
        highLinePath = new Path();
        lowLinePath = new Path();
        fillPaint = new Paint();
        fillPaint.setColor(resources.getColor(2131296267));

        highLinePaint = new Paint();
        highLinePaint.setAntiAlias(true);
        highLinePaint.setColor(resources.getColor(2131296270));
        highLinePaint.setDither(true);
        highLinePaint.setStyle(Paint.Style.STROKE);
        highLinePaint.setStrokeWidth(5);

        lowLinePaint = new Paint();
        lowLinePaint.setAntiAlias(true);
        lowLinePaint.setColor(resources.getColor(2131296271));
        lowLinePaint.setDither(true);
        lowLinePaint.setStyle(Paint.Style.STROKE);
        lowLinePaint.setStrokeWidth(5);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setDither(true);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(resources.getDimension(2131165219));
        pointPaint.setColor(resources.getColor(2131296270));

        holePaint = new Paint();
        holePaint.setAntiAlias(true);
        holePaint.setDither(true);
        holePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        holePaint.setStrokeWidth(1);
        holePaint.setColor(resources.getColor(2131296276));
        // The CLEAR mode erases pixels instead of painting this colour, so a circle drawn with it
        // cuts a hole through whatever was drawn beneath it.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(resources.getColor(2131296269));
        gridPaint.setDither(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2);
        // Dashes are 4 px on and 4 px off, starting 1 px into the pattern.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 1));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(resources.getColor(2131296260));
        textPaint.setTextSize(resources.getDimension(2131165216));

        pointRadius = resources.getDimension(2131165220);
        holeRadius = resources.getDimension(2131165221);
        cityCode = WeatherUtils.getCityCode(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trendData == null || trendData.length == 0)
            return;
        // The height is split into 15 rows and the width into 5 columns, one per day. For example,
        // a 500 by 600 view gives columnWidth 100 and rowHeight 40.
        rowHeight = getHeight() / 15;
        columnWidth = getWidth() / 5;

        // Points are computed on the first draw after setData or a size change and are reused by
        // later draws.
        if (xPoints == null || xPoints.length == 0) {
            // Indexed as [row][day], with row 0 for lows and row 1 for highs, the same layout as
            // trendData. At least five days are expected, and only the first five are plotted.
            xPoints = new int[2][5];
            yPoints = new int[2][5];
            int highX, highY, lowX, lowY;
            for (int index = 1; index < 6; index++) {
                // This is the centre of column index-1: with columnWidth 100, x runs 50, 150, 250,
                // 350, 450.
                highX = columnWidth * index - columnWidth / 2;
                highY = temperatureToY(trendData[1][index - 1]);
                lowX = columnWidth * index - columnWidth / 2;
                lowY = temperatureToY(trendData[0][index - 1]);
                xPoints[0][index - 1] = lowX;
                xPoints[1][index - 1] = highX;
                yPoints[0][index - 1] = lowY;
                yPoints[1][index - 1] = highY;
            }
        }

        gridPath.reset();
        // Full-width lines are drawn at rowHeight, 2*rowHeight, and so on up to 16*rowHeight.
        for (int index = 1; index < 17; index++) {
            gridPath.moveTo(0, rowHeight * index);
            gridPath.lineTo(getWidth(), rowHeight * index);
        }
        canvas.drawPath(gridPath, gridPaint);

        gridPath.reset();
        for (int index = 1; index < 6; index++) {
            // Vertical lines pass through each day's x and run from the first row down to the
            // bottom edge.
            gridPath.moveTo(columnWidth * index - columnWidth / 2, rowHeight);
            gridPath.lineTo(columnWidth * index - columnWidth / 2, getHeight());
        }
        canvas.drawPath(gridPath, gridPaint);

        fillPath.reset();
        // The path traces the highs left to right, then the lows right to left, and closes, so the
        // polygon fills the band between the two curves.
        fillPath.moveTo(xPoints[1][0], yPoints[1][0]);
        for (int index = 0; index <= 4; index++) {
            fillPath.lineTo(xPoints[1][index], yPoints[1][index]);
        }

        for (int index = 4; index >= 0; index--) {
            fillPath.lineTo(xPoints[0][index], yPoints[0][index]);
        }
        fillPath.close();
        fillPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(fillPath, fillPaint);

        // Lines, points and labels are drawn only when both rows are present.
        if (null == trendData || trendData.length != 2) return;
        highLinePath.reset();
        lowLinePath.reset();
        // Four separate segments join the five consecutive points of each row.
        for (int index = 0; index < 4; index++) {
            highLinePath.moveTo(xPoints[1][index], yPoints[1][index]);
            highLinePath.lineTo(xPoints[1][index + 1], yPoints[1][index + 1]);
            lowLinePath.moveTo(xPoints[0][index], yPoints[0][index]);
            lowLinePath.lineTo(xPoints[0][index + 1], yPoints[0][index + 1]);
        }
        canvas.drawPath(highLinePath, highLinePaint);
        canvas.drawPath(lowLinePath, lowLinePaint);

        for (int index = 0; index <= 4; index++) {
            // pointPaint is shared by both rows, so its colour is set before each ring. The
            // stroked ring is drawn first, and then the hole is cleared inside it.
            pointPaint.setColor(resources.getColor(2131296270));
            canvas.drawCircle(xPoints[1][index], yPoints[1][index], pointRadius, pointPaint);
            canvas.drawCircle(xPoints[1][index], yPoints[1][index], holeRadius, holePaint);
            pointPaint.setColor(resources.getColor(2131296271));
            canvas.drawCircle(xPoints[0][index], yPoints[0][index], pointRadius, pointPaint);
            canvas.drawCircle(xPoints[0][index], yPoints[0][index], holeRadius, holePaint);
            // Labels are centred on their point: the high label sits 25 px above it and the low
            // label 45 px below. drawText treats y as the baseline and the glyphs rise above it,
            // so the lower label needs the larger offset to clear the point.
            canvas.drawText(WeatherUtils.formatTemperature(cityCode, trendData[1][index]), xPoints[1][index], yPoints[1][index] - 25, textPaint);
            canvas.drawText(WeatherUtils.formatTemperature(cityCode, trendData[0][index]), xPoints[0][index], yPoints[0][index] + 45, textPaint);
        }
    }

    /**
     * Returns a y pixel for a temperature. The lowest low sits 2 rows above the bottom, or 2.5
     * rows when baseTemp is odd, and each degree above it adds half a row. For example, with
     * height 600, rowHeight 40 and baseTemp 3, centerY is 100, so 3 maps to 500. A temperature of
     * 7 is 4 degrees above the base, adding 4*40/2 = 80, so it maps to 420.
     */
    private int temperatureToY(int temperature) {
        int centerY = baseTemp % 2 == 0 ? rowHeight * 2 : rowHeight * 2 + rowHeight / 2;
        int verticalDistance = temperature - baseTemp;
        // Multiplying before halving keeps odd distances exact when rowHeight is even; for
        // example, distance 3 with rowHeight 40 gives 60.
        return getHeight() - (centerY + verticalDistance * rowHeight / 2);
    }

    /**
     * Sets the data to draw and requests a redraw.
     * <p>
     * Stores the low temperatures ({@link DailyForecast#getLowTemp()}) in row 0 and the high
     * temperatures ({@link DailyForecast#getHighTemp()}) in row 1.
     *
     * @param cityCode value passed on to {@link WeatherUtils#formatTemperature(String, int)}
     * @param temps    daily forecasts
     */
    public final void setData(String cityCode, ArrayList temps) {
        this.cityCode = cityCode;
        // At least one forecast is required, because the base search below starts from element 0.
        trendData = new int[2][temps.size()];
        for (int i = 0; i < temps.size(); ++i) {
            int lowTemp;
            int highTemp;
            lowTemp = Integer.valueOf(((DailyForecast) temps.get(i)).getLowTemp());
            highTemp = Integer.valueOf(((DailyForecast) temps.get(i)).getHighTemp());
            trendData[0][i] = lowTemp;
            trendData[1][i] = highTemp;
        }
        // baseTemp becomes the minimum low; for example, lows 5, 2, 7 give 2. temperatureToY
        // places every point relative to this value.
        baseTemp = trendData[0][0];
        for (int index = 0; index < trendData[0].length; index++) {
            if (trendData[0][index] < baseTemp)
                baseTemp = trendData[0][index];
        }
        // Dropping the cache makes the next onDraw recompute the points from the new data, and
        // invalidate schedules that draw.
        xPoints = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Point coordinates depend on the width and height, so clearing them forces recomputation
        // at the new size.
        xPoints = null;
    }
}

// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting, not served here): a plain View that
// keeps the bar data it is given and draws plain bars, one per entry at its x, scaled from the left axis
// minimum to the highest value, with the x axis labels under them and the highest value's label (left
// axis formatter) at the top. Zoom, shadows and grid settings are taken and not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Shadows, value placement, pinch zoom, grid background and scaling are all ignored here,
     * while MPAndroidChart's BarChart uses each of them in drawing or touch handling.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    private static String label(AxisBase axis, float value) {
        return axis.getValueFormatter() == null ? String.valueOf(value) : axis.getValueFormatter().getAxisLabel(value, axis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) return;
        // Only the first data set is drawn, while MPAndroidChart draws every set in the data.
        IBarDataSet set = data.getDataSetByIndex(0);
        int count = set.getEntryCount();
        if (count == 0) return;
        float min = axisLeft.getAxisMinimum(), max = min, maxX = 0;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, set.getEntryForIndex(i).getY());
            maxX = Math.max(maxX, set.getEntryForIndex(i).getX());
        }
        float line = paint.getFontSpacing(), top = line * 1.5f, bottom = getHeight() - line * 1.5f;
        float slot = getWidth() / (maxX + 1), range = max > min ? max - min : 1;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.DKGRAY);
        if (axisLeft.isEnabled()) canvas.drawText(label(axisLeft, max), 0, line, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            BarEntry e = set.getEntryForIndex(i);
            float centre = (e.getX() + 0.5f) * slot, half = data.getBarWidth() * slot / 2;
            paint.setColor(set.getColor());
            canvas.drawRect(centre - half, bottom - (bottom - top) * (e.getY() - min) / range, centre + half, bottom, paint);
            paint.setColor(Color.DKGRAY);
            if (xAxis.isEnabled()) canvas.drawText(label(xAxis, e.getX()), centre, bottom + line, paint);
        }
    }
}

// Stand-in for MPAndroidChart (served only by JitPack, which cannot be reached here): a renderer,
// so this keeps the data and settings the app gives it, with the members the app calls, and draws
// them plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends Chart<BarData> implements BarDataProvider {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private BarChartRenderer renderer = new BarChartRenderer(this, getAnimator(), getViewPortHandler());
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground;
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private boolean dragEnabled = true;
    private float visibleXRangeMaximum = Float.MAX_VALUE;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BarData getBarData() {
        return getData();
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

    public void setRenderer(BarChartRenderer renderer) {
        this.renderer = renderer;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    /**
     * One bar per entry, in its set's colour, at the x where groupBars placed it, as high as its
     * value on one scale for all: up from a zero line, or down from it when negative. Under each
     * group, the x axis's label for its index. At most visibleXRangeMaximum of the axis shows.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        BarData data = getBarData();
        if (data == null || data.getEntryCount() == 0) return;
        float max = 0, min = 0;
        for (BarDataSet set : data.getDataSets())
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.getY());
                min = Math.min(min, entry.getY());
            }
        float labels = px(xAxis.getTextSize()) * 2;
        float scaleY = (getHeight() - labels) / (max > min ? max - min : 1);
        float zero = max * scaleY;
        float from = xAxis.getAxisMinimum();
        float scaleX = getWidth() / Math.min(xAxis.getAxisMaximum() - from, visibleXRangeMaximum);
        float half = data.getBarWidth() * scaleX / 2;
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor(0));
            for (BarEntry entry : set.getEntries()) {
                float x = (entry.getX() - from) * scaleX;
                canvas.drawRect(x - half, zero - Math.max(entry.getY(), 0) * scaleY, x + half, zero - Math.min(entry.getY(), 0) * scaleY, paint);
            }
        }
        paint.setColor(xAxis.getTextColor());
        canvas.drawLine(0, zero, getWidth(), zero, paint);
        paint.setTextSize(px(xAxis.getTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        BarDataSet first = data.getDataSets().get(0), last = data.getDataSets().get(data.getDataSetCount() - 1);
        for (int i = 0; i < first.getEntryCount(); i++) {
            float x = ((first.getEntries().get(i).getX() + last.getEntries().get(i).getX()) / 2 - from) * scaleX;
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(i), x, getHeight() - labels / 4, paint);
        }
    }

    /** Groups the bars of the data sets side by side, from fromX on. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (getBarData() == null) throw new RuntimeException("You need to set data for the chart before grouping bars.");
        getBarData().groupBars(fromX, groupSpace, barSpace);
    }
}

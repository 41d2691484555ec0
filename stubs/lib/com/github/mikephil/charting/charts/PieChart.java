// Stand-in for MPAndroidChart (served only by JitPack, which cannot be reached here): a renderer,
// so this keeps the data and settings the app gives it, with the members the app calls, and draws
// them plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private int entryLabelColor;
    private boolean rotationEnabled = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A pie's x is the slice's index. */
    @Override
    protected Entry entryAt(DataSet<? extends Entry> set, float x) {
        int index = (int) x;
        return index >= 0 && index < set.getEntryCount() ? set.getEntries().get(index) : null;
    }

    /**
     * One slice per entry, clockwise from the top, its angle its share of the total, in the data
     * set's colours; beside it, outside the pie, the entry's label and its value (a percentage
     * when percent values are on) through the value formatter, in the value text colour.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        PieData data = getData();
        if (data == null || data.getEntryCount() == 0) return;
        PieDataSet set = data.getDataSets().get(0);
        float total = 0;
        for (PieEntry entry : set.getEntries()) total += entry.getValue();
        if (total <= 0) return;
        float r = Math.min(getWidth(), getHeight()) * 0.35f, cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF pie = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setTextSize(px(data.getValueTextSize()));
        float start = -90;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntries().get(i);
            float sweep = 360 * entry.getValue() / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(pie, start, sweep, true, paint);
            float value = usePercentValues ? 100 * entry.getValue() / total : entry.getValue();
            String text = data.getValueFormatter() == null ? String.valueOf(value) : data.getValueFormatter().getPieLabel(value, entry);
            double middle = Math.toRadians(start + sweep / 2);
            paint.setColor(data.getValueTextColor());
            paint.setTextAlign(Math.cos(middle) < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(entry.getLabel() + " " + text, cx + (float) Math.cos(middle) * r * 1.2f, cy + (float) Math.sin(middle) * r * 1.2f, paint);
            start += sweep;
        }
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }
}

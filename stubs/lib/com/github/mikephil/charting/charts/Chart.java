// Stand-in for MPAndroidChart (served only by JitPack, which cannot be reached here): a renderer,
// so this keeps the data and settings the app gives it, with the members the app calls, and draws
// them plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart view: it keeps its data and settings, and BarChart and PieChart draw them plainly (no
 * grid, legend, animation or values' layout); with no data or no entries it draws nothing.
 */
public class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final ChartAnimator animator = new ChartAnimator();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private final float[] extraOffsets = new float[4];
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /** A text size given in dp, as the library takes them, in pixels. */
    protected float px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** The entry of the data set at x, or null. */
    protected Entry entryAt(DataSet<? extends Entry> set, float x) {
        for (Entry entry : set.getEntries()) if (entry.getX() == x) return entry;
        return null;
    }

    /**
     * Selects the entry at x in the data set, as a tap on it does, and tells the listener: the
     * entry found, or nothing selected when there is none.
     */
    public void highlightValue(float x, int dataSetIndex) {
        if (selectionListener == null) return;
        Entry entry = data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()
                ? entryAt(data.getDataSets().get(dataSetIndex), x) : null;
        if (entry != null) selectionListener.onValueSelected(entry, new Highlight(x, entry.getY(), dataSetIndex));
        else selectionListener.onNothingSelected();
    }
}

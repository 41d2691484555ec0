// Stand-in for MPAndroidChart (served only by JitPack, which cannot be reached here): a renderer,
// so this keeps the data and settings the app gives it, with the members the app calls.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /** The width one group takes on the x axis: a bar and a bar space per set, plus the group space. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return getDataSetCount() * (barWidth + barSpace) + groupSpace;
    }

    /**
     * Moves the i-th entry of every set into group i, which starts at fromX + i * group width: half
     * the group space, then one slot of bar width plus bar space per set, each entry at the centre
     * of its slot.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (getDataSetCount() < 2) throw new RuntimeException("BarData needs at least 2 sets to group");
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        float slot = barWidth + barSpace;
        for (int s = 0; s < getDataSetCount(); s++) {
            BarDataSet set = getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++)
                set.getEntries().get(i).setX(fromX + i * groupWidth + groupSpace / 2 + s * slot + slot / 2);
        }
    }
}

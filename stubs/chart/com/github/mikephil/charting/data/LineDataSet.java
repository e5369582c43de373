// Stand-in for the chart library (MPAndroidChart 3.0.0-beta1 API).
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private int color = 0xFF8CEAFF;

    /** No legend is drawn, so the label is not kept. */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** No values are drawn beside the points. */
    public void setValueTextColor(int color) {
    }
}

// Stand-in for the chart library (MPAndroidChart 3.0.0-beta1 API).
package com.github.mikephil.charting.data;

public class LineData {
    /**
     * Holds exactly one data set; the library's LineData accepts any number of them.
     */
    private final LineDataSet dataSet;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSet() {
        return dataSet;
    }
}

// Stand-in for the chart library (MPAndroidChart 3.0.0-beta1 API).
package com.github.mikephil.charting.highlight;

/** Marks a tapped entry; the entry itself is handed on beside it. */
public class Highlight {
}

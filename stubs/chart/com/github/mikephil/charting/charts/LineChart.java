// Stand-in for the chart library (MPAndroidChart 3.0.0-beta1 API).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/** Draws the line, the x-axis labels and the marker of a tap; no y axis, no scaling. */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final AxisBase axisRight = new AxisBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float margin = 40 * getResources().getDisplayMetrics().density;
    private List<Entry> entries = List.of();
    private int color;
    private MarkerView markerView;
    private Entry highlighted;
    private float minX, maxX, minY, maxY;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(margin / 3);
        paint.setStrokeWidth(margin / 12);
    }

    public void setData(LineData data) {
        entries = data.getDataSet().getEntries();
        color = data.getDataSet().getColor();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    /**
     * Ignored, since this chart never zooms; the library's setScaleEnabled turns pinch and drag
     * zoom on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Takes the bounds of the entries, which come sorted by x. */
    private boolean measureEntries() {
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        for (Entry e : entries) {
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        if (entries.isEmpty()) {
            return false;
        }
        minX = entries.get(0).getX();
        maxX = entries.get(entries.size() - 1).getX();
        return true;
    }

    private float toPixelX(float x) {
        return margin + (maxX == minX ? 0 : (x - minX) / (maxX - minX)) * (getWidth() - 2 * margin);
    }

    private float toPixelY(float y) {
        return getHeight() - margin - (maxY == minY ? 0.5f : (y - minY) / (maxY - minY)) * (getHeight() - 2 * margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!measureEntries()) {
            return;
        }
        paint.setColor(color);
        for (int i = 1; i < entries.size(); i++) {
            Entry from = entries.get(i - 1), to = entries.get(i);
            canvas.drawLine(toPixelX(from.getX()), toPixelY(from.getY()), toPixelX(to.getX()), toPixelY(to.getY()), paint);
        }
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? getHeight() - margin / 3 : margin / 2;
        int count = xAxis.getLabelCount();
        for (int i = 0; i < count; i++) {
            // Labels are spread evenly from the first x to the last, with the first exactly at
            // minX; the library instead rounds the spacing to tidy steps unless the count is
            // forced.
            float x = count == 1 ? minX : minX + i * (maxX - minX) / (count - 1);
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x, xAxis), toPixelX(x), labelY, paint);
        }
        if (highlighted != null) {
            float x = toPixelX(highlighted.getX()), y = toPixelY(highlighted.getY());
            canvas.save();
            canvas.translate(x + markerView.getXOffset(x), y + markerView.getYOffset(y));
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    /** A tap highlights the entry nearest to it in x and shows the marker for it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press is handled, and only when a marker is set; the library's chart also
        // highlights on a tap without a marker and handles drag and zoom gestures.
        if (markerView == null || !measureEntries() || event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        highlighted = entries.get(0);
        for (Entry e : entries) {
            if (Math.abs(toPixelX(e.getX()) - event.getX()) < Math.abs(toPixelX(highlighted.getX()) - event.getX())) {
                highlighted = e;
            }
        }
        markerView.refreshContent(highlighted, new Highlight());
        markerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        invalidate();
        return true;
    }
}

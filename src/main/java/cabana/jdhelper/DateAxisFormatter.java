/*
 * Turns a chart x value into a label by using it as an index into the activity's entries list and
 * printing that entry's date as month.day.
 */
package cabana.jdhelper;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

class DateAxisFormatter implements AxisValueFormatter {

    final MainActivity activity;

    DateAxisFormatter(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return ((DateStamp) activity.entries.get((int) value).getData()).toShortString();
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}

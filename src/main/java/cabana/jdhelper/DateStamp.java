/*
 * Holds a date as three strings and renders it either as month.day or in Chinese month-and-day
 * form for chart labels.
 */
package cabana.jdhelper;

public class DateStamp {
    public String year, month, day;

    public DateStamp(String year, String month, String day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String toShortString() {
        return month + "." + day;
    }

    public String toChineseString() {
        return month + "月" + day + "日";
    }
}

/*
 * Reads text shared into the activity, takes a product name from it for the title, and runs a
 * PriceFetchTask on a new thread. Numbered handler messages then drive the rest on the handler's
 * thread. Code 1 parses pageHtml into chart entries. Code 2 merges or shifts entries with repeated
 * dates, renumbers their x values and builds a line chart. Progress lines and toasts also travel
 * through postMessage. The entries list is shared with the axis formatter and marker, which read
 * dates back out of each entry's data.
 */
package cabana.jdhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity {
    private LineChart chart;
    /**
     * Chart points in display order; after processEntries each x equals its index, which
     * DateAxisFormatter relies on to look the date back up.
     */
    ArrayList<Entry> entries = new ArrayList<>();
    StringBuilder pageHtml;
    TextView htmlView;
    /**
     * Created with the activity, so it is bound to the main thread's looper and every posted
     * message runs there.
     */
    private Handler handler = new MessageHandler(this);
    /**
     * Starts empty; readSharedText replaces it only for a plain-text share.
     */
    private String sharedText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        htmlView = findViewById(R.id.tv_html);
        chart = findViewById(R.id.chart);
        // Must run before updateTitle, which matches against the shared text.
        readSharedText();
        updateTitle();
        startFetching();
    }

    private void updateTitle() {
        // Captures everything between the fixed share phrase and the last "，点击查看" as the product
        // name; the group also spans whitespace and newlines.
        Pattern pattern = Pattern.compile("我在京东发现了一个不错的商品：([\\S\\s]*)，点击查看");
        Matcher productNameMatcher = pattern.matcher(sharedText);
        System.out.print(productNameMatcher.groupCount());
        // When the text lacks this shape the title is left unchanged.
        if (productNameMatcher.find()){
            setTitle(productNameMatcher.group(1));}
    }

    /**
     * 合并日期相同的数据
     */

    final void processEntries() {
        // Checks entries from the second up to the third-to-last. When an entry's date equals the
        // previous one's, it is dropped if its day is the next entry's day minus one. Otherwise
        // its date is rewritten to the next entry's month and day minus one. For example, with
        // more entries following, dates 5.3, 5.3, 5.4 lose the middle entry, while 5.3, 5.3, 5.6
        // turn the middle into 5.5. The last two entries are never compared as the current one.
        for (int i = 0; i < entries.size(); i++) {
            if (i != 0 && i < entries.size() - 2) {
                Entry preEntry = entries.get(i - 1);
                Entry currentEntry = entries.get(i);
                Entry nextEntry = entries.get(i + 1);
                if (((DateStamp) currentEntry.getData()).year.equals(((DateStamp) preEntry.getData()).year) &&
                        ((DateStamp) currentEntry.getData()).month.equals(((DateStamp) preEntry.getData()).month) &&
                        ((DateStamp) currentEntry.getData()).day.equals(((DateStamp) preEntry.getData()).day)) {

                    //如果日期相差一天：保留第二天数据
                    if (((DateStamp) currentEntry.getData()).day.equals(String.valueOf(Integer.valueOf(((DateStamp) nextEntry.getData()).day) - 1))) {
                        // Removal shifts later entries left by one; the loop bound re-reads the
                        // size on each pass.
                        entries.remove(i);
                    } else {
                        ((DateStamp) currentEntry.getData()).day = String.valueOf(Integer.valueOf(((DateStamp) nextEntry.getData()).day) - 1);
                        ((DateStamp) currentEntry.getData()).month = String.valueOf(Integer.valueOf(((DateStamp) nextEntry.getData()).month));
                    }

                }
            }
        }
        // Renumbers x to 0..n-1 after removals so the axis formatter's index lookup lands on the
        // matching entry.
        for (int j = 0; j < entries.size(); j++) {
            entries.get(j).setX(j);
            postMessage(3, "解析第" + j + "条数据...");
        }
        postMessage(3, "获取数据完成,生成表格中...");
        // Reached through handler message 2, so the chart is built on the handler's thread.
        populateChart();
    }

    /**
     * 生成图表
     */
    private void populateChart() {
        LineDataSet dataSet = new LineDataSet(entries, "Label"); // add entries to dataset
        dataSet.setColor(Color.BLUE);
        dataSet.setValueTextColor(Color.BLACK); // styling, ...
        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);
        chart.getXAxis().setValueFormatter(new DateAxisFormatter(this));
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // With seven or fewer points this asks for one label fewer than there are points, e.g. 5
        // points give 4 labels; otherwise it caps at 7. An empty list would request -1.
        chart.getXAxis().setLabelCount(entries.size() <= 7 ? entries.size() - 1 : 7);
        chart.getAxisRight().setEnabled(false);
        chart.setMarkerView(new PriceMarkerView(getApplicationContext(), R.layout.layout_mark));//设置标记
        chart.setScaleEnabled(false);//设置禁止缩放
        // Forces a redraw with the newly set data.
        chart.invalidate();
        postMessage(3, "表格生成完毕，请老爷过目...");
    }


    /**
     * 解析返回的页面源码
     */

    final void parseHtmlPrices() {
        String series = null;
        // Greedy non-space match from "[Date" to the last "]" of that run, so the whole unbroken
        // series is taken from the page.
        Pattern seriesPattern = Pattern.compile("\\[Date[\\S]*\\]");
        Matcher seriesMatcher = seriesPattern.matcher(pageHtml.toString());
        if (seriesMatcher.find()) {
            series = seriesMatcher.group();
        }
        if (series != null) {
            // Each point has the form [Date.UTC(YYYY,M,D),P], where M and D are one or two digits
            // and P is an optional decimal number.
            Pattern pattern = Pattern.compile("\\[Date\\.UTC\\([\\d]{4},[\\d]{1,2},[\\d]{1,2}\\),[\\d]*[\\.]?[\\d]*\\]");
            Matcher matcher = pattern.matcher(series);
            int index = 0;
            while (matcher.find()) {
                String point = matcher.group();
                Log.d("UTCDate", "dealWithHtml: " + point);
                // Groups 2–5 are year, month, day and price; the pattern is recompiled for each
                // point.
                Pattern pointPattern = Pattern.compile("(([\\d]{4}),([\\d]{1,2}),([\\d]{1,2})\\),([\\d]*[\\.]?[\\d]*))", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                Matcher pointMatcher = pointPattern.matcher(point);
                if (pointMatcher.find()) {
                    String year = pointMatcher.group(2);
                    String month = pointMatcher.group(3);
                    String day = pointMatcher.group(4);
                    String price = pointMatcher.group(5);
                    // Date.UTC counts months from 0, so each month is shifted up by one (9 becomes
                    // 10).
                    month = String.valueOf(Integer.valueOf(month) + 1);
                    // The initial x is just match order; processEntries renumbers later.
                    // Float.valueOf throws NumberFormatException if the price group matched no
                    // digits.
                    entries.add(new Entry(index, Float.valueOf(price), new DateStamp(year, month, day)));
                    index++;
                }
            }
            // Entries are appended to the existing list; code 2 hands them to processEntries.
            postMessage(2);
        } else {
            // Code 3 appends a log line and code 4 shows a toast.
            postMessage(3, "暂未收录该商品的数据");
            postMessage(4, "暂未收录该商品的数据");
        }

    }

    /**
     * 分析文字寻找商品链接
     */
    final String extractProductId() {
        String productId = null;
        // The dots are unescaped, so each matches any character; only an http product link of this
        // shape is recognised.
        Pattern pattern = Pattern.compile("http://m.jd.com/product/\\d*\\.html");//匹配链接
        Matcher matcher = pattern.matcher(sharedText);
        String url = null;
        if (matcher.find()) {
            url = matcher.group();
        }
        if (url != null) {
            // The host and path prefix contain no digits, so the first digit run is the product
            // id.
            Pattern idPattern = Pattern.compile("[0-9]\\d*");//查找id
            Matcher idMatcher = idPattern.matcher(url);
            if (idMatcher.find()) {
                postMessage(3, "获取链接——m.jd.com/product/" + idMatcher.group() + ".html");
                postMessage(3, "获取商品编号——" + idMatcher.group());
                productId = idMatcher.group();
            }
        } else {
            postMessage(3, "别闹，不要调皮！");
            postMessage(4, "请在商品详情页中分享");
        }
        // Null when no link or no id was found.
        return productId;
    }

    private void startFetching() {

        // onCreate returns without waiting; results come back through the handler.
        new Thread(new PriceFetchTask(this)).start();
    }

    /**
     * Codes as MessageHandler reads them: 0 replaces the log, 1 parses pageHtml, 2 processes
     * entries, 3 appends a log line, 4 toasts, 5 sets the title.
     */
    public void postMessage(int msg) {
        Message message = handler.obtainMessage();
        message.what = msg;
        handler.sendMessage(message);
    }

    public void postMessage(int msg, Object object) {
        Message message = handler.obtainMessage();
        message.what = msg;
        message.obj = object;
        handler.sendMessage(message);
    }

    /**
     * 截取分享的数据
     */

    private void readSharedText() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // sharedText stays empty unless the activity was opened by a plain-text ACTION_SEND.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }
    }

    /**
     * Popup for a highlighted point showing its date in Chinese form and its price to one decimal
     * place.
     */
    class PriceMarkerView extends MarkerView {

        private TextView contentView;

        public PriceMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            contentView = findViewById(R.id.tv_content);
        }


        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            DateStamp date = ((DateStamp) e.getData());
            // "##0.0" keeps at least one integer digit and exactly one decimal, so 12.345 shows as
            // 12.3.
            DecimalFormat decimalFormat = new DecimalFormat("##0.0");
            String price = decimalFormat.format(e.getY());
            contentView.setText(date.toChineseString() + "\nPrice:" + price);// set the entry-value as the display text
            // The text is rewrapped as a SpannableString so that a colour span can be applied to
            // part of it.
            SpannableString spannableString = new SpannableString(contentView.getText());
            // Colors only the trailing price digits, the last price.length() characters of the
            // text.
            spannableString.setSpan(new ForegroundColorSpan(Color.CYAN), spannableString.length() - price.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(spannableString);
        }

        @Override
        public int getXOffset(float xpos) {
            // Moves the marker left by half its width so it centres horizontally on the point.
            return -(getWidth() / 2);
        }

        @Override
        public int getYOffset(float ypos) {
            // No vertical shift is applied.
            return 0;
        }
    }
}

package cabana.jdhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import pricehistory.PriceHistorySite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The last log line once the chart is built; share stops waiting as soon as the log ends with
     * it.
     */
    static final String DONE = "表格生成完毕，请老爷过目...";
    private PriceHistorySite site;

    /** Starts the site stand-in where the app's setting points. */
    static PriceHistorySite startSite(Path dataFile) throws IOException {
        String address = RuntimeEnvironment.getApplication().getString(R.string.price_history_url, "");
        return new PriceHistorySite(dataFile, URI.create(address).getPort());
    }

    /** Shares the text as the shopping app does (null: opens it otherwise); runs the main looper until the chart or a toast shows. */
    static MainActivity share(String text) throws InterruptedException {
        Intent intent = new Intent(text == null ? Intent.ACTION_MAIN : Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Clears toasts left by an earlier share in the same test, which would otherwise end the
        // wait below at once.
        ShadowToast.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Up to 200 rounds of 50 ms, about 10 s; each round idles the main looper so that messages
        // posted from the fetch thread run before the checks.
        for (int i = 0; i < 200 && !log(activity).endsWith(DONE) && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static MainActivity shareProduct(String number) throws InterruptedException {
        return share("我在京东发现了一个不错的商品：华为 Mate 9，点击查看 http://m.jd.com/product/" + number + ".html");
    }

    static String log(MainActivity activity) {
        return activity.htmlView.getText().toString();
    }

    static void tap(LineChart chart, float x) {
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
    }

    @Before
    public void startSite() throws IOException {
        site = startSite(Paths.get("stubs/site/prices.txt"));
    }

    @After
    public void stopSite() {
        site.stop();
    }

    @Test
    public void titleIsTheProductNameAndNumberIsReadFromTheLink() throws InterruptedException {
        MainActivity activity = shareProduct("100001");
        assertEquals("华为 Mate 9", activity.getTitle().toString());
        assertTrue(log(activity).contains("获取链接——m.jd.com/product/100001.html\n--->获取商品编号——100001"));
    }

    @Test
    public void textWithoutProductLinkIsRefusedAndKeepsTheTitle() throws InterruptedException {
        MainActivity activity = share("看看这个 http://www.jd.com/");
        assertTrue(log(activity).endsWith("--->别闹，不要调皮！"));
        assertEquals("请在商品详情页中分享", ShadowToast.getTextOfLatestToast());
        assertNull(activity.pageHtml);
        assertEquals("cabana.jdhelper.MainActivity", activity.getTitle().toString());
        // A null text launches with ACTION_MAIN, and the log ends with the same refusal.
        assertTrue(log(share(null)).endsWith("--->别闹，不要调皮！"));
    }

    @Test
    public void pageIsFetchedFromTheSettingAndFailureReported() throws InterruptedException {
        assertTrue(shareProduct("100001").pageHtml.toString().contains("[Date.UTC(2017,9,5),89.99]"));
        // With the site stopped, the same request fails with an IOException in PriceFetchTask,
        // which logs the failure and leads to the toast.
        site.stop();
        assertTrue(log(shareProduct("100001")).contains("获取页面失败"));
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pricesKeepTwoDecimalsAndMissingRecordsAreReported() throws InterruptedException {
        Entry entry = shareProduct("100001").entries.get(1);
        assertEquals(89.99f, entry.getY(), 0f);
        assertEquals("10月5日", ((DateStamp) entry.getData()).toChineseString());
        assertTrue(log(shareProduct("999999")).endsWith("--->暂未收录该商品的数据"));
        assertEquals("暂未收录该商品的数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameDayPointsAreDroppedOrRelabelled() throws InterruptedException {
        List<String> days = new ArrayList<>();
        for (Entry entry : shareProduct("100002").entries) {
            // x is the entry's position, so the kept points stay numbered 0, 1, 2 with no gaps.
            assertEquals(days.size(), entry.getX(), 0f);
            days.add(((DateStamp) entry.getData()).toShortString());
        }
        // 10.3 twice then 10.4: the second is dropped; 10.6 twice then 10.9: the second becomes 10.8.
        assertEquals(List.of("10.1", "10.3", "10.4", "10.6", "10.8", "10.9", "10.10", "10.11"), days);
    }

    @Test
    public void chartIsDrawnWithDateLabels() throws InterruptedException {
        XAxis xAxis = ((LineChart) shareProduct("100001").findViewById(R.id.chart)).getXAxis();
        // Value 0 is the first entry's x, so it formats to the first date.
        assertEquals("10.3", xAxis.getValueFormatter().getFormattedValue(0, xAxis));
        assertEquals(XAxis.XAxisPosition.BOTTOM, xAxis.getPosition());
        assertEquals(4, xAxis.getLabelCount());
        assertEquals(7, ((LineChart) shareProduct("100002").findViewById(R.id.chart)).getXAxis().getLabelCount());
    }

    @Test
    public void tapShowsTheNearestPointsDateAndPrice() throws InterruptedException {
        LineChart chart = shareProduct("100001").findViewById(R.id.chart);
        // Pixel 0 lies left of the plot, so the stub chart picks the first entry, whose marker
        // shows 10月3日.
        tap(chart, 0);
        Spanned text = (Spanned) ((TextView) chart.getMarkerView().findViewById(R.id.tv_content)).getText();
        assertEquals("10月3日\nPrice:99.5", text.toString());
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFF00FFFF, span.getForegroundColor());
        // The text is 16 characters long and the span starts at 12, so only the price 99.5 is
        // coloured.
        assertEquals(text.length() - 4, text.getSpanStart(span));
    }

    /** The start (see the README); surefire leaves it out. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        public static void main(String[] args) {
            // The test method reads its input from system properties, because JUnitCore passes it
            // no arguments; the data file defaults to the one the unit tests use.
            System.setProperty("share.text", args[0]);
            System.setProperty("share.data", args.length > 1 ? args[1] : "stubs/site/prices.txt");
            JUnitCore.main(Screen.class.getName());
        }

        @Test
        public void show() throws Exception {
            PriceHistorySite site = startSite(Paths.get(System.getProperty("share.data")));
            MainActivity activity = share(System.getProperty("share.text"));
            site.stop();
            LineChart chart = activity.findViewById(R.id.chart);
            // Tapping at the chart's right edge selects the last entry, whose pixel x is the width
            // minus the margin, so the marker shows the latest price.
            tap(chart, chart.getWidth());
            System.out.println("Title: " + activity.getTitle() + "\nLog:\n" + log(activity) + "\nToast: " + ShadowToast.getTextOfLatestToast()
                    + "\nMarker: " + (chart.getMarkerView() == null ? "" : ((TextView) chart.getMarkerView().findViewById(R.id.tv_content)).getText()));
            // NATIVE graphics mode lets the decor view draw real pixels into the bitmap, which is
            // then written to target/screen.png.
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}

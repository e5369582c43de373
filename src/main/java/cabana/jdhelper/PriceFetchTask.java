/*
 * Fetches the page off the main thread in a fixed order: it gets the product number from the
 * activity and fills it into the price_history_url string resource. It then reads the response
 * line by line as UTF-8, stores the text in activity.pageHtml and only then posts message 1. A
 * null number or an IOException ends the run early and leaves pageHtml as it was.
 */
package cabana.jdhelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the shared product's price-history page into activity.pageHtml on its own thread.
 */
class PriceFetchTask implements Runnable {

    final MainActivity activity;

    PriceFetchTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        activity.postMessage(0, "--->开始分析分享内容...");
        String productId = activity.extractProductId();
        if (productId == null) {
            return;
        }
        String address = activity.getString(R.string.price_history_url, productId);
        activity.postMessage(3, "请求价格历史——" + address);
        StringBuilder page = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(address).openStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets its newline back, since readLine strips line endings.
                page.append(line).append('\n');
            }
        } catch (IOException e) {
            activity.postMessage(3, "获取页面失败——" + e);
            activity.postMessage(4, "网络请求失败");
            return;
        }
        activity.pageHtml = page;
        activity.postMessage(3, "页面获取完成，解析中...");
        activity.postMessage(1);
    }
}

/*
 * Runs MainActivity's numbered messages on the thread the handler was created on. Codes 0–5 map to
 * activity actions: setting or appending log text, parsing the page, processing entries, showing a
 * toast, or setting the title. Any other code does nothing.
 */
package cabana.jdhelper;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class MessageHandler extends Handler {
    final MainActivity activity;

    MessageHandler(MainActivity mainActivity) {
        activity = mainActivity;

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                activity.htmlView.setText(msg.obj.toString());
                break;
            case 1:
                activity.parseHtmlPrices();
                break;
            case 2:
                activity.processEntries();
                break;
            case 3:
                // Appends rather than replaces, building a running progress log.
                activity.htmlView.setText(activity.htmlView.getText() + "\n" + "--->" + msg.obj);
                break;
            case 4:
                Toast.makeText(activity,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                break;
            case 5:
                activity.setTitle(msg.obj.toString());
                break;
        }
    }
}

package home.solo.plugin.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by ClockWidgetProvider while clock widgets exist: the system's time, date and time-zone
 * changes (its manifest filter) become the widgets' TIMECHANGED broadcast.
 */
public class ClockWidgetSystemReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent("home.solo.launcher.free.ACTION.TIMECHANGED"));
	}
}

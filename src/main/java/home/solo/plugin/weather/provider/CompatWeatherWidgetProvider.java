/*
 * Turns widget refreshes into starts of CompatWeatherWidgetService, one per widget id, carrying
 * the layout and size ints given by the subclass. Broadcast refreshes from updateAll send
 * update_content 1, while onUpdate sends 0.
 */
package home.solo.plugin.weather.provider;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import home.solo.plugin.weather.service.CompatWeatherWidgetService;

public class CompatWeatherWidgetProvider extends AbstractWeatherWidgetProvider {
	private final int widgetLayout;
	private final int widgetSize;

	/**
	 * Subclasses pass size first, then layout; WeatherWidgetProvider4x1 passes size 4 and layout
	 * 1.
	 */
	protected CompatWeatherWidgetProvider(int size, int layout) {
		this.widgetSize = size;
		this.widgetLayout = layout;
	}

	@Override
	protected final void updateAll(final Context context) {
		// getClass gives the concrete subclass, so each size refreshes only its own widgets.
		final ComponentName cn = new ComponentName(context.getPackageName(),
				this.getClass().getName());
		final int[] appWidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(cn);
		final int n = appWidgetIds.length;
		for (int i = 0; i < n; ++i) {
			final Intent intent = new Intent(context,
					CompatWeatherWidgetService.class);
			intent.putExtra("app_widget_id", appWidgetIds[i]);
			intent.putExtra("layout", this.widgetLayout);
			intent.putExtra("size", this.widgetSize);
			intent.putExtra("update_content", 1);
			context.startService(intent);
		}
	}

	@Override
	protected final void updateWidget(final Context context, final int widgetId) {
		final Intent updateWidget = new Intent(context,
				CompatWeatherWidgetService.class);
		updateWidget.putExtra("app_widget_id", widgetId);
		updateWidget.putExtra("layout", this.widgetLayout);
		updateWidget.putExtra("size", this.widgetSize);
		updateWidget.putExtra("update_content", 0);
		context.startService(updateWidget);
	}
}

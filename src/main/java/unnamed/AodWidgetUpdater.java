/*
 * Draws the home-screen widgets on PolyAodWidgetProvider's worker thread: for each id, the classic
 * scene at the widget's portrait size (its min width and max height options in dp, or the
 * provider's 180x110 dp before any are set) goes into the poly_aod_widget layout, and a tap
 * broadcasts AOD_WIDGET_ACTION with cmd play_pause to the provider.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.norvania.poly_music.PolyAodWidgetProvider;
import com.norvania.poly_music.R;

public final class AodWidgetUpdater {
    private AodWidgetUpdater() {
    }

    public static void update(Context context, int[] ids) {
        PolyAodWidgetProvider.workerExecutor.execute(() -> {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            float density = context.getResources().getDisplayMetrics().density;
            for (int id : ids) {
                Bundle options = manager.getAppWidgetOptions(id);
                int widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
                int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
                int width = Math.round((widthDp > 0 ? widthDp : 180) * density);
                int height = Math.round((heightDp > 0 ? heightDp : 110) * density);
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.poly_aod_widget);
                views.setImageViewBitmap(R.id.aod_widget_image,
                        PolyAodRenderer.renderClassicScene(context, width, height));
                Intent click = new Intent(context, PolyAodWidgetProvider.class)
                        .setAction("com.norvania.poly_music.AOD_WIDGET_ACTION")
                        .putExtra("cmd", "play_pause");
                views.setOnClickPendingIntent(R.id.aod_widget_image, PendingIntent.getBroadcast(context, id, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                manager.updateAppWidget(id, views);
            }
        });
    }
}

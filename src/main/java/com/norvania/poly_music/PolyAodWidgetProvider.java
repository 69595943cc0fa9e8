/*
 * Refreshes always-on-display widgets and relays widget button commands. The update and
 * options-change callbacks pass the affected widget ids, with the application context, to
 * AodWidgetUpdater. An AOD_WIDGET_ACTION broadcast with a cmd extra is posted to the main looper
 * for the cached engine named audio_service_engine when it exists. Otherwise MainActivity is
 * started with the command in poly_widget_cmd, which its processLaunchIntent reads.
 */
package com.norvania.poly_music;

import kotlin.jvm.internal.Intrinsics;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AodWidgetUpdater;
import unnamed.CachedEngine;
import unnamed.EngineCache;
import unnamed.WidgetCommandTask;

public final class PolyAodWidgetProvider extends AppWidgetProvider {
  public static final ExecutorService workerExecutor =
      Executors.newSingleThreadExecutor();

  @Override
  public final void onUpdate(
      Context ctx,
      AppWidgetManager mgr,
      int[] ids
  ) {
    Context appContext = ctx.getApplicationContext();
    AodWidgetUpdater.update(appContext,
        ids
    );
  }

  @Override
  public final void onAppWidgetOptionsChanged(
      Context ctx,
      AppWidgetManager mgr,
      int id,
      Bundle newOptions
  ) {
    super.onAppWidgetOptionsChanged(ctx,
        mgr,
        id,
        newOptions
    );
    Context appContext = ctx.getApplicationContext();
    // Only the widget whose options changed is redrawn.
    AodWidgetUpdater.update(appContext,
        new int[]{id}
    );
  }

  @Override
  public final void onReceive(
      Context ctx,
      Intent intent
  ) {
    // The base class handles the standard widget broadcasts first. Any other action besides the
    // custom one stops here.
    super.onReceive(ctx,
        intent
    );
    if (Intrinsics.areEqual(intent.getAction(),
        "com.norvania.poly_music.AOD_WIDGET_ACTION"
    )) {
      String cmd = intent.getStringExtra("cmd");
      // A broadcast without a cmd extra is ignored.
      if (null == cmd) {
        return;
      }
      Context appContext = ctx.getApplicationContext();
      EngineCache cache = EngineCache.getInstance();

      CachedEngine engine = cache.engines.get("audio_service_engine");
      // The command task runs on the main thread through a handler bound to the main looper.
      if (null != engine) {
        (new Handler(Looper.getMainLooper())).post(new WidgetCommandTask(engine,
            cmd,
            0
        ));
      } else {
        // No running engine: hand the command to the activity.
        try {
          // SINGLE_TOP delivers the command through onNewIntent to a MainActivity already on top
          // instead of creating a new one. If starting fails, the error is dropped and the command
          // is lost.
          appContext.startActivity(
              new Intent(
                  appContext,
                  MainActivity.class
              ).putExtra("poly_widget_cmd",
                  cmd
              ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
          );
        } catch (Throwable t) {}
      }
    }
  }
}

/*
 * Shared state between MainActivity and the always-on display: the main-thread handler, the
 * application context, the live activity and the method channel to Dart. Launch extras that come
 * before the channel exists wait in pendingAodLaunch and pendingCommand until it is attached.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.norvania.poly_music.MainActivity;

public final class AodController {
  public static final String CHANNEL_NAME = "com.norvania.poly_music/native";
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  public static Context appContext;
  public static MainActivity activity;
  public static AodChannel channel;
  public static boolean pendingAodLaunch;
  public static String pendingCommand;

  /** Records in the AOD preferences whether the always-on display is showing. */
  public static void setAodActive(Context context, boolean active) {
    context.getSharedPreferences("poly_aod_state", Context.MODE_PRIVATE)
        .edit().putBoolean("aod_active", active).apply();
  }
}

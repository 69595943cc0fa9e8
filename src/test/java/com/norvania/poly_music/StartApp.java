package com.norvania.poly_music;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.AodController;
import unnamed.ChannelCall;

/**
 * The start, doing the host's part: launches MainActivity with the launch extra in -Dextra, makes
 * the channel call in -Dcall with the JSON arguments in -Dargs (MediaStore's stand-in answers for
 * authority media), and prints the reply and what the app sent to Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    String extra = System.getProperty("extra", "");
    if (extra.equals("poly_launch_aod")) {
      intent.putExtra("poly_launch_aod", true);
    } else if (extra.startsWith("poly_widget_cmd=")) {
      intent.putExtra("poly_widget_cmd", extra.substring("poly_widget_cmd=".length()));
    }
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    JSONObject json = new JSONObject(System.getProperty("args", "{}"));
    Map<String, Object> args = new HashMap<>();
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = json.get(key);
      if (value instanceof JSONArray) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < ((JSONArray) value).length(); i++) {
          list.add(((JSONArray) value).get(i));
        }
        value = list;
      }
      args.put(key, value);
    }
    Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    Reply reply = new Reply();
    AodController.channel.call(System.getProperty("call", "apkPath"), args, reply);
    activity.backgroundExecutor.submit(() -> { }).get();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("reply: " + reply);
    for (ChannelCall sent : AodController.channel.sent) {
      System.out.println("sent to Dart: " + sent.method + " " + sent.arguments);
    }
  }
}

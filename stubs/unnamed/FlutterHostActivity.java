/*
 * Stand-in for the Flutter host activity with the audio_service plugin (host code, not served
 * here): on create it makes an engine and keeps it in the EngineCache as audio_service_engine,
 * where the widget and the dream look for it, then hands it to configureFlutterEngine, as Flutter
 * does. It shows no Flutter UI.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class FlutterHostActivity extends Activity {
  public CachedEngine engine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    engine = EngineCache.getInstance().engines.get("audio_service_engine");
    if (engine == null) {
      engine = new CachedEngine();
      EngineCache.getInstance().engines.put("audio_service_engine", engine);
    }
    configureFlutterEngine(engine);
  }

  public void configureFlutterEngine(CachedEngine engine) {}
}

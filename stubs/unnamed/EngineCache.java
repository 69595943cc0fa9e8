/*
 * Stand-in for the Flutter engine cache (host code, not served here): engines kept under an id,
 * such as the audio_service_engine that the host activity registers.
 */
package unnamed;

import java.util.HashMap;

public final class EngineCache {
  private static final EngineCache INSTANCE = new EngineCache();

  public final HashMap<String, CachedEngine> engines = new HashMap<>();

  public static EngineCache getInstance() {
    return INSTANCE;
  }
}

/*
 * Stand-in for the Flutter engine (host code, not served here): it runs no Dart and only holds
 * the method channels opened on it, one per name.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class CachedEngine {
  public final Map<String, AodChannel> channels = new HashMap<>();

  public synchronized AodChannel channel(String name) {
    AodChannel channel = channels.get(name);
    if (channel == null) {
      channel = new AodChannel(name);
      channels.put(name, channel);
    }
    return channel;
  }
}

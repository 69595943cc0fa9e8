/*
 * Stand-in for the OTA update plugin's bridge to Flutter (plugin code, not served here). Each
 * reported status goes to the event sink stand-in, events, as {status, message}.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class OtaUpdateBridge {
  public static OtaUpdateBridge instance;

  public final List<Object[]> events = new ArrayList<>();

  public synchronized void reportStatus(
      boolean done, OtaUpdateStatus status, String message, Object details, Object exception) {
    events.add(new Object[] {status, message});
  }
}

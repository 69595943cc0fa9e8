/*
 * Stand-in for the Flutter engine's MethodChannel (host code, not served here). Calls from Dart
 * are handed to the registered handler with call(); what the app sends to Dart with invokeMethod
 * is kept in sent, in order, so that it can be read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class AodChannel {
  public interface Handler {
    void onMethodCall(ChannelCall call, ChannelResult result);
  }

  public final String name;
  public final List<ChannelCall> sent = new ArrayList<>();
  private Handler handler;

  public AodChannel(String name) {
    this.name = name;
  }

  public void setMethodCallHandler(Handler handler) {
    this.handler = handler;
  }

  /** What Dart does: hands a call to the handler, or answers notImplemented when none is set. */
  public void call(String method, Object arguments, ChannelResult result) {
    if (handler == null) {
      result.notImplemented();
    } else {
      handler.onMethodCall(new ChannelCall(method, arguments), result);
    }
  }

  public void invokeMethod(String method, Object arguments) {
    synchronized (sent) {
      sent.add(new ChannelCall(method, arguments));
    }
  }
}

/*
 * Stand-in for the Flutter engine's MethodCall (host code, not served here): a method name and
 * its arguments, as Dart sends them over a method channel.
 */
package unnamed;

import java.util.Map;

public final class ChannelCall {
  public final String method;
  public final Object arguments;

  public ChannelCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  /** The value under key when the arguments are a map, else null. */
  public Object argument(String key) {
    return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
  }
}

/*
 * Stand-in for the Flutter engine's MethodChannel.Result (host code, not served here): the reply
 * to one channel call.
 */
package unnamed;

public interface ChannelResult {
  void success(Object result);

  void error(String code, String message, Object details);

  void notImplemented();
}

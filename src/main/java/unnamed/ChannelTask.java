/* A main-thread task on the channel to Dart; code 1 tells Dart to show the always-on display. */
package unnamed;

public final class ChannelTask implements Runnable {
  private final AodChannel channel;
  private final int code;

  public ChannelTask(AodChannel channel, int code) {
    this.channel = channel;
    this.code = code;
  }

  @Override
  public void run() {
    if (code == 1) {
      channel.invokeMethod("launchAod", null);
    }
  }
}

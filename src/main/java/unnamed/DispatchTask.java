/*
 * A queued task with a code: 4 clears the public Music/Poly Music folder for MainActivity and
 * replies through the ChannelResult; 15 sends a widget command to Dart on the channel.
 */
package unnamed;

import com.norvania.poly_music.MainActivity;

public final class DispatchTask implements Runnable {
  private final Object target;
  private final int code;
  private final Object arg;

  public DispatchTask(Object target, int code, Object arg) {
    this.target = target;
    this.code = code;
    this.arg = arg;
  }

  @Override
  public void run() {
    switch (code) {
      case 4:
        new RemoveFromMusicTask(null, (MainActivity) target, (ChannelResult) arg).run();
        break;
      case 15:
        ((AodChannel) target).invokeMethod("widgetCommand", arg);
        break;
      default:
        break;
    }
  }
}

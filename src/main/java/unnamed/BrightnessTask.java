/* A UI-thread task that pins MainActivity's window over the lock screen at a brightness. */
package unnamed;

import com.norvania.poly_music.MainActivity;

public final class BrightnessTask implements Runnable {
  private final MainActivity activity;
  private final float brightness;
  private final int code;

  public BrightnessTask(MainActivity activity, float brightness, int code) {
    this.activity = activity;
    this.brightness = brightness;
    this.code = code;
  }

  @Override
  public void run() {
    if (code == 0) {
      MainActivity.setWindowBrightness(activity, brightness);
    }
  }
}

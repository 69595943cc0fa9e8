/* A UI-thread task on MainActivity; code 7 hands the window brightness back to the system. */
package unnamed;

import com.norvania.poly_music.MainActivity;

public final class ActivityTask implements Runnable {
  private final int code;
  private final MainActivity activity;

  public ActivityTask(int code, MainActivity activity) {
    this.code = code;
    this.activity = activity;
  }

  @Override
  public void run() {
    if (code == 7) {
      MainActivity.resetWindowBrightness(activity);
    }
  }
}

/*
 * Stand-in for AndroidX core's WindowInsetsControllerCompat.Impl (library code, not served here):
 * hides and shows the status and navigation bars through the decor view's system UI flags, and
 * lets a swipe show them for a while (immersive sticky). InsetsControllerApi30 and later use the
 * platform WindowInsetsController instead.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public class InsetsControllerImpl {
  // SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
  private static final int HIDE_BARS = 2 | 4;
  // SYSTEM_UI_FLAG_IMMERSIVE_STICKY
  private static final int STICKY = 4096;

  protected final Window window;
  protected final DecorViewController decor;

  public InsetsControllerImpl(Window window, DecorViewController decor) {
    this.window = window;
    this.decor = decor;
  }

  public void hideSystemBars() {
    View v = decor.view;
    v.setSystemUiVisibility(v.getSystemUiVisibility() | HIDE_BARS);
  }

  public void showSystemBars() {
    View v = decor.view;
    v.setSystemUiVisibility(v.getSystemUiVisibility() & ~HIDE_BARS);
  }

  public void applySystemBarsBehavior() {
    View v = decor.view;
    v.setSystemUiVisibility(v.getSystemUiVisibility() | STICKY);
  }
}

/*
 * Stand-in for AndroidX core's WindowInsetsControllerCompat.Impl30 (library code, not served
 * here): uses the platform WindowInsetsController of the window.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public class InsetsControllerApi30 extends InsetsControllerApi26 {
  public InsetsControllerApi30(Window window, DecorViewController decor) {
    super(window, decor);
  }

  @Override
  public void hideSystemBars() {
    window.getInsetsController().hide(WindowInsets.Type.systemBars());
  }

  @Override
  public void showSystemBars() {
    window.getInsetsController().show(WindowInsets.Type.systemBars());
  }

  @Override
  public void applySystemBarsBehavior() {
    window.getInsetsController()
        .setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
  }
}

/*
 * Stand-in for AndroidX core's SoftwareKeyboardControllerCompat (library code, not served here):
 * it holds the window's decor view for the insets controllers.
 */
package unnamed;

import android.view.View;

public final class DecorViewController {
  public final View view;

  public DecorViewController(View view) {
    this.view = view;
  }
}

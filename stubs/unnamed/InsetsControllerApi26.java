/* Stand-in for AndroidX core's WindowInsetsControllerCompat.Impl26 (library code, not served here). */
package unnamed;

import android.view.Window;

public class InsetsControllerApi26 extends InsetsControllerApi20 {
  public InsetsControllerApi26(Window window, DecorViewController decor) {
    super(window, decor);
  }
}

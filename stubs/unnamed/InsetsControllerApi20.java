/* Stand-in for AndroidX core's WindowInsetsControllerCompat.Impl20 (library code, not served here). */
package unnamed;

import android.view.Window;

public class InsetsControllerApi20 extends InsetsControllerImpl {
  public InsetsControllerApi20(Window window, DecorViewController decor) {
    super(window, decor);
  }
}

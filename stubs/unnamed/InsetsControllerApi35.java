/* Stand-in for AndroidX core's WindowInsetsControllerCompat.Impl35 (library code, not served here). */
package unnamed;

import android.view.Window;

public class InsetsControllerApi35 extends InsetsControllerApi30 {
  public InsetsControllerApi35(Window window, DecorViewController decor) {
    super(window, decor);
  }
}

/*
 * Knows where the app's bundled assets live inside the APK's assets: the Flutter asset folder
 * flutter_assets, under which each asset keeps its declared path (fonts in assets/fonts). start
 * records this for the application once; awaitReady fails when start was never called.
 */
package unnamed;

import android.content.Context;

public final class AssetLoader {
    /** The application's asset layout; assetsDir is relative to the APK's assets folder. */
    public static final class AppInfo {
        public final String assetsDir;

        AppInfo(String assetsDir) {
            this.assetsDir = assetsDir;
        }
    }

    public volatile AppInfo appInfo;

    public synchronized void start(Context applicationContext) {
        if (appInfo == null) {
            appInfo = new AppInfo("flutter_assets");
        }
    }

    public void awaitReady(Context applicationContext) {
        if (appInfo == null) {
            throw new IllegalStateException("start must be called before awaitReady");
        }
    }
}

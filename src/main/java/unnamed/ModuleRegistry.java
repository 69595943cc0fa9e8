/*
 * Process-wide registry of shared modules; it holds the one AssetLoader that tells where the
 * app's bundled assets live.
 */
package unnamed;

public final class ModuleRegistry {
    private static final ModuleRegistry INSTANCE = new ModuleRegistry();

    public final AssetLoader loader = new AssetLoader();

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }
}

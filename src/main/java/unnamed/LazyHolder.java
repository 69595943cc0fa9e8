/*
 * A value built on first use by its LazyFactory and kept from then on; the build runs once even
 * when threads race for it.
 */
package unnamed;

public final class LazyHolder {
    private final LazyFactory factory;
    private volatile Object value;
    private volatile boolean built;

    public LazyHolder(LazyFactory factory) {
        this.factory = factory;
    }

    public Object getValue() {
        if (!built) {
            synchronized (this) {
                if (!built) {
                    value = factory.create();
                    built = true;
                }
            }
        }
        return value;
    }
}

/*
 * Base for Set views. removeAll and retainAll come from AbstractSet and remove through the
 * iterator, so they throw UnsupportedOperationException when a subclass's iterator cannot remove.
 */
package unnamed;

import java.util.AbstractSet;

public abstract class BaseSet extends AbstractSet {
}

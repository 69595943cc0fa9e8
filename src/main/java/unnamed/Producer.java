/*
 * Something that produces a value on demand through invoke.
 */
package unnamed;

public interface Producer {
	Object invoke();
}

/*
 * A named feature; two features with the same name are equal.
 */
package unnamed;

public final class Feature {
	public final String name;

	public Feature(String name) {
		name.getClass();
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Feature && name.equals(((Feature) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return "Feature(" + name + ")";
	}
}

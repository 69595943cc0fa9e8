/*
 * Base for ParcelData types; describeContents is fixed at 0 and cannot be overridden.
 */
package unnamed;

public abstract class AbstractParcelable implements ParcelData {
	@Override
	public final int describeContents() {
		return 0;
	}
}

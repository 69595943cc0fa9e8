/*
 * Data that can be written to a Parcel.
 */
package unnamed;

import android.os.Parcelable;

public interface ParcelData extends Parcelable {
}

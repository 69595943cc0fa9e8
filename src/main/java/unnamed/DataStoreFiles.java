/*
 * Locates data-store files: fileFor gives the named file inside the "datastore" folder of the
 * app's files folder.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class DataStoreFiles {
	private DataStoreFiles() {}

	public static File fileFor(Context context, String name) {
		return new File(context.getApplicationContext().getFilesDir(), "datastore/" + name);
	}
}

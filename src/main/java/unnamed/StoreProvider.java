/*
 * Produces values for the Firebase sessions code based on index. Index 0 gives a ContextProvider
 * wrapping the context, and index 1 gives the session-configs data-store file. Any other index
 * gives the session data-store file, and both file results pass through Checks.checkValue first.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import android.content.Context;

import java.io.File;

public final class StoreProvider implements Function0 {
	public final int index;
	public final Context context;

	public StoreProvider(Context context, int index) {
		this.index = index;
		this.context = context;
	}

	@Override
	public final Object invoke() {
		switch (this.index) {
			case 0:
				return new ContextProvider(this.context);
			case 1:
				File result = DataStoreFiles.fileFor(this.context, "firebaseSessions/sessionConfigsDataStore.data");
				Checks.checkValue(result);
				return result;
			default:
				File result2 = DataStoreFiles.fileFor(this.context, "firebaseSessions/sessionDataStore.data");
				Checks.checkValue(result2);
				return result2;
		}
	}
}

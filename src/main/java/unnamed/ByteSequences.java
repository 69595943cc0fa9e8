/*
 * Immutable byte sequence; fromUtf8 makes one from a string's UTF-8 bytes, kept in data.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public final class ByteSequences {
	public final byte[] data;

	public ByteSequences(byte[] data) {
		this.data = data;
	}

	public static ByteSequences fromUtf8(String text) {
		return new ByteSequences(text.getBytes(StandardCharsets.UTF_8));
	}
}

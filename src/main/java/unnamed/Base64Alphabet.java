/*
 * Builds the 64-byte standard Base64 alphabet once in the static initializer, from its UTF-8 text.
 */
package unnamed;

/**
 * Base64 alphabet bytes. The URL-safe alphabet is encoded as well but not kept.
 */
public abstract class Base64Alphabet {

	public static final byte[] STANDARD_ALPHABET;

	static {
		STANDARD_ALPHABET = ByteSequences.fromUtf8(
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
		ByteSequences.fromUtf8(
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
	}
}

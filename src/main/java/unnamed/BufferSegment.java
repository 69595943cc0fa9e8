/*
 * A piece of a byte buffer: data holds the bytes, pos..limit the readable part. A shared segment
 * has its data used by other segments too; owner says whether this one may write to it. next and
 * prev link segments into a list.
 */
package unnamed;

public final class BufferSegment {
	public static final int SIZE = 8192;

	public final byte[] data;
	public int pos;
	public int limit;
	public boolean shared;
	public boolean owner;
	public BufferSegment next;
	public BufferSegment prev;

	/** A new, empty, writable segment of 8192 bytes. */
	public BufferSegment() {
		this(new byte[SIZE], 0, 0, false, true);
	}

	public BufferSegment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
		this.data = data;
		this.pos = pos;
		this.limit = limit;
		this.shared = shared;
		this.owner = owner;
	}
}

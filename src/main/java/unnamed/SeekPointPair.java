/*
 * The seek points around a requested time: first at or before it, second after it. Both are the
 * same point when the seek is exact.
 */
package unnamed;

public final class SeekPointPair {
	public final SeekPosition first;
	public final SeekPosition second;

	public SeekPointPair(SeekPosition first, SeekPosition second) {
		this.first = first;
		this.second = second;
	}
}

/*
 * One seek point: a playback time in microseconds and the byte position where it starts.
 */
package unnamed;

public final class SeekPosition {
	public final long timeUs;
	public final long position;

	public SeekPosition(long timeUs, long position) {
		this.timeUs = timeUs;
		this.position = position;
	}
}

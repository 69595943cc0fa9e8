/*
 * Maps between playback time and byte position in a media stream, and reports its duration,
 * average bitrate, seekability and where its data ends (-1 when unknown).
 */
package unnamed;

public interface StreamSeeker {
	long durationUs();

	int averageBitrate();

	boolean isSeekable();

	long dataEndPosition();

	long timeUsAt(long offset);

	SeekPointPair seekPointsAt(long timeUs);
}

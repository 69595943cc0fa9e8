/*
 * Converts between playback time and byte offset using a table of 100 points, each entry being a
 * byte position scaled to 0–256 of dataSize at 1% steps of the duration. Values between table
 * points are interpolated linearly. Without a table the stream is not seekable, and every seek
 * resolves to the first byte after the header.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class SeekTableMap implements StreamSeeker {
	public final long dataStart;
	public final int headerSize;
	public final long durationUs;
	public final int bitrate;
	public final long dataSize;

	public final long dataEnd;

	public final long[] seekTable;

	public SeekTableMap(long dataStart, int headerSize, long durationUs, int bitrate, long dataSize, long[] seekTable) {
		this.dataStart = dataStart;
		this.headerSize = headerSize;
		this.durationUs = durationUs;
		this.bitrate = bitrate;
		this.dataSize = dataSize;
		this.seekTable = seekTable;
		// An unknown size (-1) leaves the end position unknown (-1) as well.
		this.dataEnd = dataSize != -1 ? dataStart + dataSize : -1;
	}

	@Override
	public final long durationUs() { return durationUs; }

	@Override
	public final int averageBitrate() { return bitrate; }

	@Override
	public final boolean isSeekable() { return seekTable != null; }

	@Override
	public final long dataEndPosition() { return dataEnd; }

	@Override
	public final long timeUsAt(long offset) {
		long dataOffset = offset - dataStart;

		// Offsets inside the header, or any offset when there is no table, map to time 0.
		if (!isSeekable() || dataOffset <= (long)headerSize) { return 0; }

		Intrinsics.checkNotNull(seekTable);
		long[] table = seekTable;

		// Scales the offset into 0–256 units. For example, offset 500 of a 1000-byte dataSize
		// gives 128.
		double scaledFraction = dataOffset * 256.0 / dataSize;
		// Finds the last table entry at or below the scaled position.
		int index = Numbers.binarySearchFloor(table, (long)scaledFraction, true);

		// Each table index stands for 1% of the duration, so index 25 of a 200 s stream starts at
		// 50 s.
		long segmentTimeUs = index * durationUs / 100;
		long segmentOffset = table[index];

		long nextSegmentTimeUs = (index + 1L) * durationUs / 100;
		// The last entry interpolates toward the end of the data at 256.
		long nextSegmentOffset = index == 99 ? 256 : table[index + 1];

		// Equal neighbouring entries give a fraction of 0 instead of dividing by zero.
		double localFraction = segmentOffset == nextSegmentOffset ? 0 : (scaledFraction - segmentOffset) / (double)(nextSegmentOffset - segmentOffset);

		return segmentTimeUs + Math.round(localFraction * (nextSegmentTimeUs - segmentTimeUs));
	}

	@Override
	public final SeekPointPair seekPointsAt(long timeUs) {
		if (!isSeekable()) {
			SeekPosition start = new SeekPosition(0, dataStart + (long)headerSize);
			return new SeekPointPair(start, start);
		}

		long clampedTimeUs = Numbers.clamp(timeUs, 0, durationUs);

		// For example, 25.5 s of a 100 s stream gives 25.5%. With table[25]=60 and table[26]=64,
		// the next step interpolates to 62, which is 62/256 of dataSize.
		double percent = clampedTimeUs * (double)100 / (double)durationUs;
		double scaledOffset = 0;

		if (percent <= 0) { scaledOffset = 0; }
		else if (percent >= 100) { scaledOffset = 256; }
		else {
			int index = (int)percent;
			Intrinsics.checkNotNull(seekTable);
			long[] table = seekTable;
			double lower = table[index];
			double upper = index == 99 ? 256 : table[index + 1];

			scaledOffset = lower + (upper - lower) * (percent - index);
		}

		double offsetFraction = scaledOffset / (double)256;

		// The offset is kept between headerSize and dataSize − 1, relative to dataStart, so a seek
		// never lands in the header or past the data.
		long startDataOffset = dataStart + Numbers.clamp(Math.round(offsetFraction * dataSize), (long)headerSize, dataSize - 1);

		SeekPosition point = new SeekPosition(clampedTimeUs, startDataOffset);
		// Both points are the same, so the seek is treated as exact.
		return new SeekPointPair(point, point);
	}
}

/*
 * Keeps a lock-free pool of reusable BufferSegments, split into buckets chosen by thread id. A
 * thread claims a bucket by swapping in EMPTY_SEGMENT. Another thread that finds that marker
 * allocates a new segment or drops the one it was returning, instead of waiting. Each bucket is a
 * linked list whose head's limit records the bytes pooled in that bucket.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SegmentPool {
	public static final BufferSegment EMPTY_SEGMENT = new BufferSegment(new byte[0], 0, 0, false, false);
	/**
	 * The largest power of two not above twice the core count minus one, so a bit mask can pick
	 * the bucket. For example, 4 cores give 7, which becomes 4.
	 */
	public static final int BUCKET_COUNT = Integer.highestOneBit((Runtime.getRuntime().availableProcessors() * 2) - 1) ;
	public static final AtomicReference<BufferSegment>[] BUCKETS = new AtomicReference[BUCKET_COUNT];
	public static final BufferSegment take() {
		// Masks the thread id with BUCKET_COUNT − 1. With 4 buckets, thread id 13 maps to bucket
		// 1.
		int bucketIndex = (int) (Thread.currentThread().getId() & (BUCKET_COUNT - 1));
		AtomicReference<BufferSegment> currentBucket = BUCKETS[bucketIndex];
		BufferSegment head = currentBucket.getAndSet(EMPTY_SEGMENT);
		if (head == EMPTY_SEGMENT) {
			return new BufferSegment();
		}
		// Null means the bucket is empty, so the claim marker is replaced with null again.
		if (head == null) {
			currentBucket.set(null);
			return new BufferSegment();
		}
		// Pops the head, then detaches it and clears the limit that held the pool size, so the
		// caller gets an empty segment.
		currentBucket.set(head.next);
		head.next = null;
		head.limit = 0;
		return head;
	}

	static {
		for (int i = 0; i < BUCKET_COUNT; i++) {
			BUCKETS[i] = new AtomicReference<>();
		}
	}
	public static final void recycle(  BufferSegment segment) {
		segment.getClass();
		// Only unlinked segments may be pooled, and shared segments are silently not kept.
		if (!(segment.next  == null && segment.prev  == null)) {
			Requirements.fail("Failed requirement.");
			return;
		}
		if (segment.shared) {
			return;
		}
		int bucketIndex = (int) (Thread.currentThread().getId() & (BUCKET_COUNT - 1));
		AtomicReference<BufferSegment> currentBucket = BUCKETS[bucketIndex];
		BufferSegment currentEntry = currentBucket.getAndSet(EMPTY_SEGMENT);
		if (currentEntry == EMPTY_SEGMENT) {
			return;
		}
		int currentTotalSize = currentEntry != null ? currentEntry.limit  : 0;
		// Once a bucket holds 65536 bytes, the segment is dropped and the existing list is put
		// back.
		if (currentTotalSize >= 65536) {
			currentBucket.set(currentEntry);
		} else {
			segment.next = currentEntry;
			segment.pos = 0;
			// Each pooled segment adds 8192 to the running total, so pushing onto an empty bucket
			// stores 8192 and a second push stores 16384.
			segment.limit = currentTotalSize + BufferSegment.SIZE;
			currentBucket.set(segment);
		}
	}
}

/*
 * Unit tests for several helpers under one Robolectric runner: a seek table mapping byte offsets
 * to playback times and back, a segment pool with one bucket per thread, a serial executor over a
 * delegate, write-through entry-set views of a map-backed multimap, and small factories and value
 * types. The tests reach package-level state directly (pool buckets, executor state and
 * generation, multimap totals) so they check invariants as well as return values.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	// 200 s over 25600 data bytes after a 100-byte header; table[i] = i * 256 / 100.
	private static long[] table() {
		long[] t = new long[100];
		// Entries run 0, 2, 5, 7 up to 253, so percent i of the duration sits at fraction
		// table[i]/256 of the data bytes; table[50] is 128 and table[51] is 130.
		for (int i = 0; i < 100; i++) t[i] = i * 256L / 100;
		return t;
	}

	@Test
	public void seekTableMapsOffsetToTime() {
		SeekTableMap m = new SeekTableMap(1000, 100, 200_000_000L, 128000, 25600, table());
		assertTrue(m.isSeekable());
		assertEquals(26600, m.dataEndPosition());
		// 1050 lies inside the 100-byte header, before the first data byte at 1100, and maps to
		// time 0.
		assertEquals(0, m.timeUsAt(1050));
		// 12800 of 25600 bytes is fraction 128 of 256, which is table[50], so 50 percent of 200 s;
		// likewise 25500 bytes is fraction 255, two thirds of the way from 253 to 256, giving
		// 99.667 percent or 199,333,333 us.
		assertEquals(100_000_000L, m.timeUsAt(1000 + 12800));
		// 129.28 lies between table[50]=128 and table[51]=130.
		assertEquals(101_280_000L, m.timeUsAt(1000 + 12928));
		// The last entry (253) interpolates toward 256.
		assertEquals(199_333_333L, m.timeUsAt(1000 + 25500));
		// Setting table[51] to 128 repeats table[50]; at 12850 bytes, fraction 128.5, the expected
		// result is exactly 50 percent.
		long[] flat = table();
		flat[51] = 128;
		assertEquals(100_000_000L, new SeekTableMap(1000, 100, 200_000_000L, 0, 25600, flat).timeUsAt(1000 + 12850));
	}

	@Test
	public void seekTableMapsTimeToOffset() {
		SeekTableMap m = new SeekTableMap(1000, 100, 200_000_000L, 128000, 25600, table());
		// Time to offset runs the other way: 100 s is 50 percent, table[50] is 128, and 128/256 of
		// 25600 is 12800 bytes past 1000.
		SeekPointPair p = m.seekPointsAt(100_000_000L);
		// An exact hit yields a single point, so first and second are the same object.
		assertSame(p.first, p.second);
		assertEquals(100_000_000L, p.first.timeUs);
		assertEquals(1000 + 12800, p.first.position);
		// 101.28 s is 50.64 percent, 0.64 of the way from 128 to 130, so fraction 129.28 and 12928
		// bytes.
		assertEquals(1000 + 12928, m.seekPointsAt(101_280_000L).first.position);
		// Clamped to the header at the start and to the last data byte at the end.
		assertEquals(1100, m.seekPointsAt(-5).first.position);
		SeekPosition end = m.seekPointsAt(999_000_000L).first;
		// Time is clamped too, to the 200 s duration.
		assertEquals(200_000_000L, end.timeUs);
		assertEquals(1000 + 25599, end.position);
	}

	@Test
	public void seekTableWithoutTable() {
		// A data size of -1 and no table make the map unseekable: the end is unknown, offset 5000
		// reads as time 0, and a 50 s seek gives time 0 at 1100, the first byte after the header.
		SeekTableMap m = new SeekTableMap(1000, 100, 200_000_000L, 128000, -1, null);
		assertFalse(m.isSeekable());
		assertEquals(-1, m.dataEndPosition());
		assertEquals(0, m.timeUsAt(5000));
		SeekPointPair p = m.seekPointsAt(50_000_000L);
		assertEquals(0, p.first.timeUs);
		assertEquals(1100, p.second.position);
	}

	// Empties the pool and returns this thread's bucket.
	private static AtomicReference<BufferSegment> bucket() {
		for (int i = 0; i < SegmentPool.BUCKET_COUNT; i++) SegmentPool.BUCKETS[i].set(null);
		// The tests read this bucket to see what recycle pushed and take popped, so the index must
		// match the one the pool picks for this thread.
		return SegmentPool.BUCKETS[(int) (Thread.currentThread().getId() & (SegmentPool.BUCKET_COUNT - 1))];
	}

	@Test
	public void segmentPoolReusesSegments() {
		AtomicReference<BufferSegment> b = bucket();
		BufferSegment fresh = SegmentPool.take();
		assertEquals(8192, fresh.data.length);
		fresh.limit = 100;
		SegmentPool.recycle(fresh);
		// After recycle the head's limit holds the bytes pooled in the bucket, 8192 for one
		// segment, not the 100 the caller left.
		assertEquals(8192, b.get().limit);
		// take pops the head and resets limit and next, so a reused segment starts empty.
		BufferSegment again = SegmentPool.take();
		assertSame(fresh, again);
		assertEquals(0, again.limit);
		assertNull(again.next);
		assertNull(b.get());
		// With the bucket empty again, take allocates a new segment.
		assertNotSame(fresh, SegmentPool.take());
	}

	@Test
	public void segmentPoolLimits() {
		AtomicReference<BufferSegment> b = bucket();
		List<BufferSegment> kept = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			BufferSegment s = new BufferSegment();
			kept.add(s);
			SegmentPool.recycle(s);
		}
		// The ninth push finds 65536 bytes pooled and is dropped.
		assertEquals(65536, b.get().limit);
		// Pops come back last in, first out, indexes 7 down to 0; the ninth segment was never
		// stored, so the next take is a new one.
		for (int i = 7; i >= 0; i--) assertSame(kept.get(i), SegmentPool.take());
		assertFalse(kept.contains(SegmentPool.take()));

		// A segment made with the fourth argument true, named shared here, is not pooled, and the
		// bucket stays empty.
		BufferSegment shared = new BufferSegment(new byte[8192], 0, 0, true, false);
		SegmentPool.recycle(shared);
		assertNull(b.get());

		// A bucket claimed by another thread is neither taken from nor pushed to.
		b.set(SegmentPool.EMPTY_SEGMENT);
		// take allocates instead of returning the marker, and recycle drops its segment, leaving
		// the marker in place.
		assertNotSame(SegmentPool.EMPTY_SEGMENT, SegmentPool.take());
		SegmentPool.recycle(new BufferSegment());
		assertSame(SegmentPool.EMPTY_SEGMENT, b.get());
		b.set(null);

		// A segment still linked to another is refused with IllegalArgumentException rather than
		// pooled.
		BufferSegment linked = new BufferSegment();
		linked.next = new BufferSegment();
		try {
			SegmentPool.recycle(linked);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * Queues runnables without running them so the test chooses when the delegate's work runs;
	 * reject makes execute throw the way a saturated executor does.
	 */
	private static final class ManualExecutor implements Executor {
		final ArrayDeque<Runnable> submitted = new ArrayDeque<>();
		boolean reject;

		@Override
		public void execute(Runnable r) {
			if (reject) throw new RejectedExecutionException();
			submitted.add(r);
		}
	}

	@Test
	public void serialExecutorRunsInOrder() {
		ManualExecutor delegate = new ManualExecutor();
		SerialExecutor ex = new SerialExecutor(delegate);
		List<String> ran = new ArrayList<>();
		ex.execute(() -> ran.add("a"));
		ex.execute(() -> { ran.add("b"); ex.execute(() -> ran.add("d")); });
		ex.execute(() -> { throw new IllegalStateException("task fails"); });
		ex.execute(() -> ran.add("c"));
		// Four execute calls produce one delegate submission: the first schedules a drain, and the
		// rest join the queue while the state is QUEUED.
		assertEquals(1, delegate.submitted.size());
		assertEquals(RunState.QUEUED, ex.state);
		// Running that one runnable drains the whole queue on this thread.
		delegate.submitted.poll().run();
		// Tasks added while draining run in the same drain; a failing task does not stop it.
		assertEquals(Arrays.asList("a", "b", "c", "d"), ran);
		assertEquals(RunState.IDLE, ex.state);
		// generation reads 1 after this single drain.
		assertEquals(1, ex.generation);
		assertTrue(ex.tasks.isEmpty());
	}

	@Test
	public void serialExecutorRejection() {
		ManualExecutor delegate = new ManualExecutor();
		SerialExecutor ex = new SerialExecutor(delegate);
		List<String> ran = new ArrayList<>();
		delegate.reject = true;
		try {
			ex.execute(() -> ran.add("lost"));
			fail();
		} catch (RejectedExecutionException expected) {
		}
		// A refused submission leaves no task behind, and the next execute submits a new drain
		// that runs only the new task.
		assertTrue(ex.tasks.isEmpty());
		delegate.reject = false;
		ex.execute(() -> ran.add("next"));
		delegate.submitted.poll().run();
		assertEquals(Collections.singletonList("next"), ran);
	}

	/**
	 * Three keys in a TreeMap holding 3, 1 and 2 values, so totalSize starts at 6.
	 */
	private static MapBasedMultimap multimap() {
		Map<String, Collection<Integer>> map = new TreeMap<>();
		map.put("a", new ArrayList<>(Arrays.asList(1, 2, 3)));
		map.put("b", new ArrayList<>(Collections.singletonList(4)));
		map.put("c", new ArrayList<>(Arrays.asList(5, 6)));
		return new MapBasedMultimap(map);
	}

	@Test
	public void entrySetRemoveWritesThrough() {
		MapBasedMultimap mm = multimap();
		Set<Map.Entry<?, ?>> entries = new AsMapView(mm, mm.map).entrySet();
		assertEquals(3, entries.size());
		Map.Entry<?, ?> a = new AbstractMap.SimpleEntry<>("a", Arrays.asList(1, 2, 3));
		// An entry matches when both the key and the equal value collection match.
		assertTrue(entries.contains(a));
		// A key of the wrong type makes the sorted map throw; it reads as not contained.
		assertFalse(entries.contains(new AbstractMap.SimpleEntry<>(1, Arrays.asList(4))));
		assertFalse(entries.contains(null));
		// Removing a deletes the key from the backing map and takes its 3 values off totalSize,
		// from 6 to 3.
		assertTrue(entries.remove(a));
		assertFalse(entries.remove(a));
		assertFalse(mm.map.containsKey("a"));
		assertEquals(3, mm.totalSize);
		// removeAll over b's entry takes totalSize from 3 to 2.
		assertTrue(entries.removeAll(Collections.singleton(new AbstractMap.SimpleEntry<>("b", Arrays.asList(4)))));
		assertEquals(2, mm.totalSize);
		entries.clear();
		assertTrue(entries.isEmpty());
		assertEquals(0, mm.totalSize);
	}

	@Test
	public void entrySetRetainAll() {
		MapBasedMultimap mm = multimap();
		Set<Map.Entry<?, ?>> entries = new AsMapView(mm, mm.map).entrySet();
		assertTrue(entries.retainAll(Collections.singleton(new AbstractMap.SimpleEntry<>("c", Arrays.asList(5, 6)))));
		assertEquals(Collections.singleton("c"), mm.map.keySet());
		assertEquals(2, mm.totalSize);
		// Retaining a copy of every current entry removes nothing and returns false.
		assertFalse(entries.retainAll(new ArrayList<>(entries)));
		try {
			// A null collection throws NullPointerException rather than reading as empty.
			entries.retainAll(null);
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void storeProviderIndexes() {
		Context context = RuntimeEnvironment.getApplication();
		// The int picks what invoke builds: 0 wraps the context, while 1 and 2 give the two
		// data-store files under filesDir/firebaseSessions.
		assertSame(context, ((ContextProvider) new StoreProvider(context, 0).invoke()).context);
		File configs = (File) new StoreProvider(context, 1).invoke();
		File sessions = (File) new StoreProvider(context, 2).invoke();
		assertTrue(configs.getPath().startsWith(context.getFilesDir().getPath()));
		assertTrue(configs.getPath().endsWith("firebaseSessions/sessionConfigsDataStore.data"));
		assertTrue(sessions.getPath().endsWith("firebaseSessions/sessionDataStore.data"));
	}

	@Test
	public void conditionCheckModes() {
		// Mode 0 is true only for a known false, with null reading as false; mode 1 returns the
		// stored true or false.
		ConfigSource unknown = new ConfigSource(null);
		ConfigSource off = new ConfigSource(false);
		assertEquals(false, new ConditionCheck(unknown, 0).invoke());
		assertEquals(true, new ConditionCheck(off, 0).invoke());
		assertEquals(false, new ConditionCheck(off, 1).invoke());
		assertEquals(true, new ConditionCheck(new ConfigSource(true), 1).invoke());
	}

	@Test
	public void valueTypes() {
		UseCaseMissing x = new UseCaseMissing("preview", new Feature("hdr"));
		UseCaseMissing y = new UseCaseMissing("preview", new Feature("hdr"));
		assertEquals(x, y);
		assertEquals(x.hashCode(), y.hashCode());
		assertNotEquals(x, new UseCaseMissing("preview", new Feature("fps")));
		assertNotEquals(x, new UseCaseMissing("video", new Feature("hdr")));
		assertEquals("UseCaseMissing(requiredUseCases=preview, featureRequiring=Feature(hdr))", x.toString());
		// Null fields are refused at construction with NullPointerException, including both
		// positions of StringPair.
		assertThrows(NullPointerException.class, () -> new UseCaseMissing("preview", null));
		assertThrows(NullPointerException.class, () -> new StringPair("a", null));
		assertThrows(NullPointerException.class, () -> new StringPair(null, "b"));
		// STANDARD_ALPHABET must equal the standard Base64 alphabet byte for byte in ASCII.
		assertArrayEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(StandardCharsets.US_ASCII),
				Base64Alphabet.STANDARD_ALPHABET);
	}
}

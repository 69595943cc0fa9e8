/*
 * Number helpers. binarySearchFloor finds, in an ascending array, the index of the last element
 * below the value; when inclusive, an element equal to the value counts too (the first of a run of
 * equal ones). The result never drops below 0, so a value under the first element gives index 0.
 * clamp bounds a value to [min, max].
 */
package unnamed;

import java.util.Arrays;

public final class Numbers {
	private Numbers() {}

	public static int binarySearchFloor(long[] array, long value, boolean inclusive) {
		int index = Arrays.binarySearch(array, value);
		if (index < 0) {
			index = -(index + 2);
		} else {
			while (--index >= 0 && array[index] == value) {}
			if (inclusive) { index++; }
		}
		return Math.max(0, index);
	}

	public static long clamp(long value, long min, long max) {
		return Math.max(min, Math.min(value, max));
	}
}

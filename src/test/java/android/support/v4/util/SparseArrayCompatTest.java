/*
 * Checks SparseArrayCompat through its public methods: a repeated key overwrites, a missing key
 * gives null or the given default, and a delete can be repeated. Appends stay sorted even below
 * the largest key, and range removals are counted over entries not yet compacted.
 */
package android.support.v4.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SparseArrayCompatTest {
    @Test
    public void putGetDeleteAndRePut() {
        SparseArrayCompat<String> array = new SparseArrayCompat<>(0);
        array.put(5, "five");
        array.put(1, "one");
        array.put(9, "nine");
        // A second put on key 5 replaces the value instead of adding an entry, so the later
        // toString lists three keys.
        array.put(5, "FIVE");
        assertEquals("FIVE", array.get(5));
        assertNull(array.get(2));
        assertEquals("none", array.get(2, "none"));
        array.delete(5);
        assertEquals("none", array.get(5, "none"));
        // Deleting a key that is already gone changes nothing, and the put after it brings the key
        // back in sorted place.
        array.delete(5);
        array.put(5, "again");
        assertEquals("again", array.get(5));
        assertEquals("{1=one, 5=again, 9=nine}", array.toString());
    }

    @Test
    public void appendPastAndBelowTheLargestKeyKeepsKeysSorted() {
        SparseArrayCompat<String> array = new SparseArrayCompat<>(2);
        for (int key = 10; key <= 50; key += 10)
            array.append(key, "v" + key);
        // Keys 5 and 25 are below the largest key, 50, yet land in order: 5, 10, 20, 25, so 25 is
        // at index 3.
        array.append(5, "v5");
        array.append(25, "v25");
        assertEquals(7, array.size());
        assertEquals(5, array.keyAt(0));
        assertEquals(25, array.keyAt(3));
        assertEquals("v50", array.valueAt(6));
    }

    @Test
    public void removalsCompactBeforeIndexedAccess() {
        SparseArrayCompat<String> array = new SparseArrayCompat<>();
        String[] values = {"a", "b", "c", "d", "e", "f"};
        for (int i = 0; i < values.length; i++)
            array.put(i * 2, values[i]);
        // Keys 0 to 10 step 2 hold a to f; this removes indices 1 and 2, keys 2 and 4.
        array.removeAtRange(1, 2);
        // The first removal only marked its entries, so six slots still count: index 5 is key 10,
        // the range is clipped there, and 0, 6 and 8 stay.
        array.removeAtRange(5, 10);
        assertEquals(3, array.size());
        assertEquals("{0=a, 6=d, 8=e}", array.toString());
        assertEquals(1, array.indexOfKey(6));
        // Key 4 is absent and would sit between 0 and 6, so the result is the complement of
        // insertion point 1.
        assertEquals(~1, array.indexOfKey(4));
        assertEquals(2, array.indexOfValue("e"));
        // Values are matched by identity, so an equal but distinct String is not found.
        assertEquals(-1, array.indexOfValue(new String("e")));
        // Key 20 is above the largest key, 8, so it goes to the end at index 3.
        array.append(20, "z");
        assertEquals(3, array.indexOfKey(20));
    }
}

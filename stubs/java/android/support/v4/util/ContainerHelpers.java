/*
 * Stand-in for the support library's ContainerHelpers, which SparseArrayCompat uses: the shared
 * empty arrays, a capacity for growing arrays, and a binary search over sorted keys.
 */
package android.support.v4.util;

class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /** A capacity of at least need, with room to grow. */
    static int idealIntArraySize(int need) {
        return Math.max(need + need / 2, 4);
    }

    /**
     * Searches the first size keys, which are sorted ascending. Returns the key's index, or on a
     * miss the complement of the index where it would be inserted.
     */
    static int binarySearch(int[] keys, int size, int key) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (keys[middle] < key)
                low = middle + 1;
            else if (keys[middle] > key)
                high = middle - 1;
            else
                return middle;
        }
        return ~low;
    }
}

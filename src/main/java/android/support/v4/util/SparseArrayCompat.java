/*
 * Maps int keys to objects using two parallel arrays kept sorted by key, with lookups done by
 * binary search over the first mSize slots. Removal does not shift the arrays. It puts the DELETED
 * sentinel in the slot and sets mGarbage, and gc() compacts later. Index-based accessors and
 * size() compact first, while put and append compact only when the arrays are full. Because of
 * this, positions seen through keyAt and valueAt refer only to live entries, in ascending key
 * order.
 */
package android.support.v4.util;

public class SparseArrayCompat<E> implements Cloneable {
    /**
     * Compared by identity, so that null can still be stored as an ordinary value.
     */
    private static final Object DELETED = new Object();
    /**
     * True once a slot inside the first mSize has been marked DELETED. Only gc and clear reset it.
     */
    private boolean mGarbage = false;
    private int[] mKeys;
    /**
     * Counts used slots, including DELETED ones, until gc runs.
     */
    private int mSize;
    private Object[] mValues;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // copy() clones both arrays, so later puts and removes on the clone leave this instance's
        // arrays alone. The stored values themselves are shared.
        return copy();
    }

    public SparseArrayCompat(int initialCapacity) {
        if (initialCapacity == 0) {
            // A zero capacity shares the helper's empty arrays, and the first put or append grows
            // them.
            this.mKeys = ContainerHelpers.EMPTY_INTS;
            this.mValues = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            this.mKeys = new int[initialCapacity];
            this.mValues = new Object[initialCapacity];
        }
        this.mSize = 0;
    }

    public SparseArrayCompat() {
        this(10);
    }

    public SparseArrayCompat<E> copy() {
        SparseArrayCompat<E> sparseArrayCompat = null;
        try {
            sparseArrayCompat = (SparseArrayCompat) super.clone();
            // super.clone() shares the array references, and cloning the arrays makes them
            // independent.
            sparseArrayCompat.mKeys = this.mKeys.clone();
            sparseArrayCompat.mValues = this.mValues.clone();
        } catch (CloneNotSupportedException e) {
        }
        return sparseArrayCompat;
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfKeyNotFound) {
        int index = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
        // A key whose slot holds DELETED counts as absent. For example, after delete(5), get(5, x)
        // returns x.
        return (index < 0 || this.mValues[index] == DELETED) ? valueIfKeyNotFound : (E) this.mValues[index];
    }

    public void delete(int key) {
        int index = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
        // Deleting an absent key, or deleting the same key twice, changes nothing and leaves
        // mGarbage as it was.
        if (index >= 0 && this.mValues[index] != DELETED) {
            this.mValues[index] = DELETED;
            this.mGarbage = true;
        }
    }

    public void remove(int key) {
        delete(key);
    }

    /**
     * The index is a raw slot position taken without compacting first, so it counts DELETED slots
     * too.
     */
    public void removeAt(int index) {
        if (this.mValues[index] != DELETED) {
            this.mValues[index] = DELETED;
            this.mGarbage = true;
        }
    }

    public void removeAtRange(int index, int size) {
        // The end is clamped to mSize. With mSize 4, removeAtRange(2, 10) marks only slots 2 and
        // 3.
        for (int end = Math.min(this.mSize, index + size); index < end; index++) {
            removeAt(index);
        }
    }

    /**
     * Stable compaction: live is the write cursor, so key order is preserved. For example, keys
     * [1,2,3] with values [a,DELETED,c] become keys [1,3] with values [a,c] and mSize 2.
     */
    private void gc() {
        int n = this.mSize;
        int live = 0;
        int[] keys = this.mKeys;
        Object[] values = this.mValues;
        for (int i = 0; i < n; i++) {
            Object value = values[i];
            if (value != DELETED) {
                if (i != live) {
                    keys[live] = keys[i];
                    values[live] = value;
                    // Clears the vacated slot so the array stops referencing the moved value.
                    values[i] = null;
                }
                live++;
            }
        }
        this.mGarbage = false;
        this.mSize = live;
    }

    public void put(int key, E value) {
        int index = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
        if (index >= 0) {
            // An exact hit overwrites in place, which also revives a slot that held DELETED.
            this.mValues[index] = value;
            return;
        }
        // A miss comes back as the complement of the insertion point.
        index = ~index;
        // The insertion point's key is larger than the new key, so a DELETED slot there can take
        // the new key without shifting. For example, with keys [1,5,9] and 5 deleted, put(3) turns
        // slot 1 into key 3.
        if (index >= this.mSize || this.mValues[index] != DELETED) {
            // Compaction moves entries, so the insertion point must be searched again afterwards.
            if (this.mGarbage && this.mSize >= this.mKeys.length) {
                gc();
                index = ~ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
            }
            if (this.mSize >= this.mKeys.length) {
                int newSize = ContainerHelpers.idealIntArraySize(this.mSize + 1);
                int[] newKeys = new int[newSize];
                Object[] newValues = new Object[newSize];
                System.arraycopy(this.mKeys, 0, newKeys, 0, this.mKeys.length);
                System.arraycopy(this.mValues, 0, newValues, 0, this.mValues.length);
                this.mKeys = newKeys;
                this.mValues = newValues;
            }
            // Shifts the tail right by one to open the slot, unless the new key goes at the end.
            if (this.mSize - index != 0) {
                System.arraycopy(this.mKeys, index, this.mKeys, index + 1, this.mSize - index);
                System.arraycopy(this.mValues, index, this.mValues, index + 1, this.mSize - index);
            }
            this.mKeys[index] = key;
            this.mValues[index] = value;
            this.mSize++;
            return;
        }
        this.mKeys[index] = key;
        this.mValues[index] = value;
    }

    public int size() {
        // Compacts first, so the count excludes deleted entries.
        if (this.mGarbage) {
            gc();
        }
        return this.mSize;
    }

    /**
     * Compacts first, so the index must lie in 0..size()-1 over live entries.
     */
    public int keyAt(int index) {
        if (this.mGarbage) {
            gc();
        }
        return this.mKeys[index];
    }

    public E valueAt(int index) {
        if (this.mGarbage) {
            gc();
        }
        return (E) this.mValues[index];
    }

    public void setValueAt(int index, E value) {
        if (this.mGarbage) {
            gc();
        }
        this.mValues[index] = value;
    }

    public int indexOfKey(int key) {
        if (this.mGarbage) {
            gc();
        }
        return ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
    }

    public int indexOfValue(E value) {
        if (this.mGarbage) {
            gc();
        }
        int i = 0;
        while (i < this.mSize) {
            // Compares by identity, not equals(), and returns the first match.
            if (this.mValues[i] == value) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public void clear() {
        // Keeps the array capacity and drops only the value references.
        int n = this.mSize;
        Object[] values = this.mValues;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.mSize = 0;
        this.mGarbage = false;
    }

    public void append(int key, E value) {
        // Fast path for a key larger than every stored key: it is written at the end without a
        // search. For example, with keys [2,7], append(9) lands at slot 2, while append(4) goes
        // through put.
        if (this.mSize == 0 || key > this.mKeys[this.mSize - 1]) {
            if (this.mGarbage && this.mSize >= this.mKeys.length) {
                gc();
            }
            int pos = this.mSize;
            if (pos >= this.mKeys.length) {
                int newSize = ContainerHelpers.idealIntArraySize(pos + 1);
                int[] newKeys = new int[newSize];
                Object[] newValues = new Object[newSize];
                System.arraycopy(this.mKeys, 0, newKeys, 0, this.mKeys.length);
                System.arraycopy(this.mValues, 0, newValues, 0, this.mValues.length);
                this.mKeys = newKeys;
                this.mValues = newValues;
            }
            this.mKeys[pos] = key;
            this.mValues[pos] = value;
            this.mSize = pos + 1;
            return;
        }
        put(key, value);
    }

    @Override
    public String toString() {
        // size() compacts first, so the loop below sees only live entries.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder stringBuilder = new StringBuilder(this.mSize * 28);
        stringBuilder.append('{');
        for (int i = 0; i < this.mSize; i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(keyAt(i));
            stringBuilder.append('=');
            E value = valueAt(i);
            // A map that contains itself prints "(this Map)" instead of recursing into toString().
            if (value != this) {
                stringBuilder.append(value);
            } else {
                stringBuilder.append("(this Map)");
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}

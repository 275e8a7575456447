/*
 * A growable list of primitive doubles. Values live in an array whose first size slots are in use,
 * and boxed Double objects are taken in and handed out only at the List methods. Each mutator
 * calls ensureMutable first. Growth adds about half the current size again, and both addAll and
 * equals take a fast array path when the other side is also a DoubleArrayList.
 */
package app.data;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

final class DoubleArrayList extends AbstractMutableList implements ProtoList, RandomAccess {
    static {
        new DoubleArrayList(new double[0], 0).makeImmutable();
    }

    /**
     * Backing storage; slots from index size onward are spare capacity, not list elements.
     */
    private double[] array;
    /**
     * The number of array slots in use, counted from index 0.
     */
    private int size;

    /**
     * Starts with room for ten elements and none in use.
     */
    DoubleArrayList() {
        this(new double[10], 0);
    }

    private DoubleArrayList(double[] array, int size) {
        this.array = array;
        this.size = size;
    }

    /**
     * Reads, replacements and removals accept 0 to size - 1. Unlike insertion in add(int, Object),
     * index == size is rejected here.
     */
    private final void ensureIndexInRange(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(this.makeOutOfBoundsExceptionMessage(index));
        }
    }

    /**
     * For example, index 12 with size 3 gives "Index:12, Size:3". The 35 only sets the builder's
     * starting capacity.
     */
    private final String makeOutOfBoundsExceptionMessage(int index) {
        return new StringBuilder(35).append("Index:").append(index).append(", Size:").append(size).toString();
    }

    @Override
    public final ProtoList mutableCopyWithCapacity(int capacity) {
        // The copy keeps this size, and its array length is exactly capacity. A capacity below
        // size would drop elements, so it is rejected.
        if (capacity < this.size) {
            throw new IllegalArgumentException();
        }
        // Arrays.copyOf pads with zeros up to capacity, giving the new list its own array so that
        // writes to one list do not reach the other.
        return new DoubleArrayList(Arrays.copyOf(this.array, capacity), this.size);
    }

    public final void addDouble(double value) {
        ensureMutable();
        // When full, the array grows to size * 3 / 2 + 1. For example, 10 becomes 16, and the + 1
        // lets a zero-length array grow to 1.
        if (size == array.length) {
            int capacity = size * 3 / 2 + 1;
            double[] newArray = new double[capacity];
            System.arraycopy(array, 0, newArray, 0, size);
            array = newArray;
        }

        array[size++] = value;
    }

    @Override
    public final void add(int index, Object element) {
        // Unboxing comes before the mutability and range checks, so a null or non-Double element
        // throws before anything changes.
        double val = (Double) element;
        ensureMutable();

        // Rejects indices outside 0..size
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsExceptionMessage(index));
        }

        // With spare room, the tail from index shifts one slot right in place. Otherwise two
        // copies fill a larger array with the head and the shifted tail, leaving the slot at index
        // free.
        if (size < array.length) {
            System.arraycopy(array, index, array, index + 1, size - index);
        } else {
            int capacity = size * 3 / 2 + 1;
            double[] newArray = new double[capacity];

            System.arraycopy(array, 0, newArray, 0, index);
            System.arraycopy(array, index, newArray, index + 1, size - index);

            array = newArray;
        }

        array[index] = val;
        size++;
        modCount++;
    }

    @Override
    public final boolean add(Object element) {
        // Appends at the end through addDouble and always reports true.
        addDouble((Double) element);
        return true;
    }

    @Override
    public final boolean addAll(Collection collection) {
        ensureMutable();
        Internal.checkNotNull(collection);
        // Other collection types use the inherited element-by-element addAll. Only another
        // DoubleArrayList takes the bulk array copy below.
        if (!(collection instanceof DoubleArrayList)) {
            return super.addAll(collection);
        }
        DoubleArrayList doubleList = (DoubleArrayList) collection;
        int length = doubleList.size;
        // Appending an empty list changes nothing and reports false.
        if (length == 0) {
            return false;
        }
        int safeSize = size;
        // Guards against int overflow of the combined size. For example, size Integer.MAX_VALUE -
        // 1 plus 2 elements would wrap negative, so OutOfMemoryError is thrown instead.
        if (Integer.MAX_VALUE - safeSize < length) {
            throw new OutOfMemoryError();
        }
        int finalSize = safeSize + length;
        // Grows to exactly the combined size, not by the 3/2 factor.
        if (finalSize > array.length) {
            array = Arrays.copyOf(array, finalSize);
        }
        // Copies after the current elements. If collection is this list, length was read before
        // the copy, so the original elements are appended once.
        System.arraycopy(doubleList.array, 0, array, size, doubleList.size);
        size = finalSize;
        modCount++;
        return true;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any argument that is not a DoubleArrayList falls back to the inherited List equality.
        if (!(o instanceof DoubleArrayList)) {
            return super.equals(o);
        }
        DoubleArrayList other = (DoubleArrayList) o;
        if (size != other.size) {
            return false;
        }
        double[] otherArr = other.array;
        for (int i = 0; i < size; i++) {
            // Compares bit patterns, so NaN equals NaN and 0.0 differs from -0.0, in line with
            // hashCode below.
            if (Double.doubleToLongBits(array[i]) != Double.doubleToLongBits(otherArr[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Object get(int index) {
        ensureIndexInRange(index);
        return array[index];
    }

    @Override
    public final int hashCode() {
        int result = 1;
        for (int i = 0; i < size; i++) {
            // Uses the List hash recipe, 31 * result plus each element's hash, where an element's
            // hash comes from Internal.hashLong on its bit pattern.
            result = (result * 31) + Internal.hashLong(Double.doubleToLongBits(array[i]));
        }
        return result;
    }

    @Override
    public final Object remove(int index) {
        ensureMutable();
        ensureIndexInRange(index);
        double[] arr = array;
        double value = arr[index];
        // Removing the last element needs no shift; decrementing size alone drops it.
        if (index < size - 1) {
            System.arraycopy(arr, index + 1, arr, index, size - index - 1);
        }
        size--;
        modCount++;
        return value;
    }

    @Override
    public final boolean remove(Object element) {
        ensureMutable();
        for (int i = 0; i < size; i++) {
            // element.equals is checked against each boxed value, so only a Double with the same
            // bits matches. A null element throws NullPointerException, and only the first match
            // is removed.
            if (element.equals(array[i])) {
                double[] arr = array;
                System.arraycopy(arr, i + 1, arr, i, size - i - 1);
                size--;
                modCount++;
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void removeRange(int fromIndex, int toIndex) {
        ensureMutable();
        // Rejects reversed bounds. The tail from toIndex then moves down to fromIndex. For
        // example, removing 1..3 from size 5 moves elements 3 and 4 to positions 1 and 2 and
        // leaves size 3.
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }
        double[] arr = array;
        System.arraycopy(arr, toIndex, arr, fromIndex, size - toIndex);
        size -= toIndex - fromIndex;
        modCount++;
    }

    @Override
    public final Object set(int index, Object element) {
        // Unboxes first, then checks mutability and the index. Returns the replaced value boxed,
        // and leaves size and modCount unchanged.
        double newVal = (Double) element;
        ensureMutable();
        ensureIndexInRange(index);
        double[] arr = array;
        double value = arr[index];
        arr[index] = newVal;
        return value;
    }

    @Override
    public final int size() {
        return size;
    }
}

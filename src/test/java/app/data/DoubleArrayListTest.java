/*
 * Tests DoubleArrayList as a List<Double>: indexed edits, bulk adds from its own type and from a
 * plain list, equality and hash codes matching java.util lists, refusal of changes after
 * makeImmutable, and independent mutable copies. The last test fixes the exact text of index
 * errors.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DoubleArrayListTest {
    /**
     * Fills a fresh list through addDouble, the primitive add.
     */
    private static DoubleArrayList of(double... values) {
        DoubleArrayList list = new DoubleArrayList();
        for (double value : values) {
            list.addDouble(value);
        }
        return list;
    }

    @Test
    public void editsLikeAListOfDoubles() {
        DoubleArrayList list = of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        // Inserting at 0 shifts every element up, so the size becomes 12 and 11.0 moves to index
        // 11.
        list.add(0, 0.5);
        assertEquals(12, list.size());
        assertEquals(11.0, list.get(11));
        assertTrue(list.addAll(of(12, 13)));
        assertTrue(list.addAll(Arrays.asList(14.0)));
        // After the insert the list reads 0.5, 1, 2, …, so index 2 holds 2.0, which set returns
        // while storing 20.0.
        assertEquals(2.0, list.set(2, 20.0));
        assertEquals(0.5, list.remove(0));
        // The cast to Object selects remove(Object), which removes the value 20.0 rather than an
        // index; a value that is absent returns false.
        assertTrue(list.remove((Object) 20.0));
        assertFalse(list.remove((Object) 99.0));
        // Before this call the list is 1, 3, 4 … 11, 12, 13, 14 (13 items). removeRange(2, 10)
        // drops indices 2 to 9 (the values 4 through 11), leaving 1, 3, 12, 13, 14.
        list.removeRange(2, 10);
        List<Double> expected = Arrays.asList(1.0, 3.0, 12.0, 13.0, 14.0);
        assertEquals(expected, list);
        assertTrue(list.equals(expected));
        // The hash code must equal that of an equal java.util List, as the List contract requires.
        assertEquals(expected.hashCode(), list.hashCode());
        assertEquals(of(1, 3, 12, 13, 14), list);
        assertNotEquals(of(1, 3, 12, 13, 15), list);
        // The copy is independent: adding to it leaves the original at 5 items.
        DoubleArrayList copy = (DoubleArrayList) list.mutableCopyWithCapacity(20);
        copy.add(15.0);
        assertEquals(5, list.size());
        assertEquals(6, copy.size());
    }

    @Test
    public void anImmutableListRefusesChangesButCopiesMutable() {
        DoubleArrayList list = of(1, 2);
        list.makeImmutable();
        assertFalse(list.isModifiable());
        assertThrows(UnsupportedOperationException.class, () -> list.add(3.0));
        assertThrows(UnsupportedOperationException.class, () -> list.set(0, 3.0));
        assertThrows(UnsupportedOperationException.class, () -> list.remove(0));
        assertThrows(UnsupportedOperationException.class, list::clear);
        // A copy of an immutable list is modifiable and equal to it by content.
        ProtoList<?> copy = list.mutableCopyWithCapacity(2);
        assertTrue(copy.isModifiable());
        assertEquals(list, copy);
    }

    @Test
    public void aBadIndexGivesIndexAndSize() {
        DoubleArrayList list = of(1, 2);
        // The message format is "Index:i, Size:n". An index equal to the size is out of range for
        // get, and -1 is out of range for add.
        assertEquals("Index:2, Size:2", assertThrows(IndexOutOfBoundsException.class, () -> list.get(2)).getMessage());
        assertEquals("Index:-1, Size:2", assertThrows(IndexOutOfBoundsException.class, () -> list.add(-1, 0.0)).getMessage());
    }
}

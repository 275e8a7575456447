/*
 * Checks three small pieces of the data package on their own: the argument checks of
 * ThrowableSuppressor, the nested read limits of LimitedReader, and how the entry set of SmallMap
 * writes through to its map. Each test builds its own object, so no state passes between them.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class MiscTest {
    @Test
    public void suppressorRefusesSelfSuppressionAndNull() {
        ThrowableSuppressor suppressor = new ThrowableSuppressor();
        Throwable owner = new Exception();
        // Suppressing a throwable into itself is refused, and the refused owner is attached as the
        // cause so it stays reachable from the error.
        IllegalArgumentException self = assertThrows(IllegalArgumentException.class, () -> suppressor.addSuppressed(owner, owner));
        assertEquals("Self suppression is not allowed.", self.getMessage());
        assertSame(owner, self.getCause());
        assertEquals("The suppressed exception cannot be null.",
                assertThrows(NullPointerException.class, () -> suppressor.addSuppressed(owner, null)).getMessage());
    }

    @Test
    public void limitedReaderKeepsAStackOfLimits() throws Exception {
        LimitedReader reader = new LimitedReader(new byte[100], 0, 100, false);
        // pushLimit returns the limit it replaces: with nothing pushed that is Integer.MAX_VALUE,
        // and the second push gets back the 10 set by the first.
        assertEquals(Integer.MAX_VALUE, reader.pushLimit(10));
        assertEquals(10, reader.pushLimit(4));
        // From position 0 a limit of 5 would reach past the enclosing limit of 4, so it fails as
        // truncated.
        assertEquals(ProtoParseException.truncated().getMessage(),
                assertThrows(ProtoParseException.class, () -> reader.pushLimit(5)).getMessage());
        assertEquals(ProtoParseException.negativeSize().getMessage(),
                assertThrows(ProtoParseException.class, () -> reader.pushLimit(-1)).getMessage());
        // Pushing 4 again succeeds and returns 4, so neither failed push altered the stack.
        assertEquals(4, reader.pushLimit(4));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mapEntrySetIsTheEntrySetOfSmallMap() {
        SmallMap<String, Integer> map = new SmallMap<>();
        map.put("b", 2);
        Set<Map.Entry<String, Integer>> entries = map.entrySet();
        assertTrue(entries.add(new SimpleEntry<>("a", 1)));
        assertFalse(entries.add(new SimpleEntry<>("a", 1)));
        assertTrue(entries.contains(new SimpleEntry<>("b", 2)));
        // Removal needs key and value to match; b mapped to 3 leaves b mapped to 2 in place.
        assertFalse(entries.remove(new SimpleEntry<>("b", 3)));
        List<Map.Entry<String, Integer>> seen = new ArrayList<>(entries);
        // Iteration yields a before b although b was put first.
        assertEquals(Arrays.asList(new SimpleEntry<>("a", 1), new SimpleEntry<>("b", 2)), seen);
        assertTrue(entries.remove(new SimpleEntry<>("a", 1)));
        // Removing through the entry set shrinks the map itself, and clear below empties it too.
        assertEquals(1, map.size());
        entries.clear();
        assertTrue(map.isEmpty());
    }
}

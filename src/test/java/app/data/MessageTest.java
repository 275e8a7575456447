/*
 * Tests Batch and its Builder. Items edited by add, add-all, set and remove end up in an immutable
 * list. A builder reused after build copies its state before changing it, so messages built
 * earlier keep their contents.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

public class MessageTest {
    /**
     * Builds a BatchItem with no fields set, starting from the type's default instance.
     */
    private static BatchItem item() {
        return MessageBase.getDefault(BatchItem.class).createBuilder().build();
    }

    @Test
    public void buildsAnImmutableBatchWithWhatWasSet() {
        BatchItem a = item(), b = item(), c = item(), d = item();
        // Trace: adding a gives [a]; adding b and c gives [a, b, c]; set(1, d) gives [a, d, c];
        // remove(2) gives [a, d].
        Batch batch = Batch.newBuilder().addItem(a).addAllItems(Arrays.asList(b, c)).setItem(1, d).removeItem(2).build();
        assertEquals(Arrays.asList(a, d), batch.getItemsList());
        assertThrows(UnsupportedOperationException.class, () -> batch.getItemsList().add(a));
    }

    @Test
    public void builderUsedAfterBuildCopiesBeforeChanging() {
        BatchItem a = item();
        Batch.Builder builder = Batch.newBuilder().setName("one").addItem(a);
        Batch first = builder.build();
        // The new item is built from the given builder and added after a, so second holds 2 items.
        Batch second = builder.setName("two").addItemFromBuilder(MessageBase.getDefault(BatchItem.class).createBuilder()).build();
        // clearItems after two builds must leave second unchanged; the last assertion checks its
        // count again.
        Batch third = builder.clearItems().build();
        assertEquals("one", first.getName());
        assertEquals(Arrays.asList(a), first.getItemsList());
        assertEquals("two", second.getName());
        assertEquals(2, second.getItemsCount());
        // assertSame shows the item is kept by reference.
        assertSame(a, second.getItem(0));
        assertEquals(0, third.getItemsCount());
        assertEquals(2, second.getItemsCount());
    }
}

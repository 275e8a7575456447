package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MessageTest {
    private static BatchItem item() {
        return MessageBase.getDefault(BatchItem.class).createBuilder().build();
    }

    @Test
    public void buildsAnImmutableBatchWithWhatWasSet() {
        BatchItem a = item(), b = item(), c = item(), d = item();
        Batch batch = Batch.newBuilder().setName("sync").setStartMillis(5L).setEndMillis(9L)
                .addItem(a).addAllItems(Arrays.asList(b, c)).setItem(1, d).removeItem(2).build();
        assertEquals("sync", batch.getName());
        assertTrue(batch.hasStartMillis() && batch.hasEndMillis());
        assertEquals(5L, batch.getStartMillis());
        assertEquals(9L, batch.getEndMillis());
        assertFalse(batch.hasCount());
        assertEquals(Arrays.asList(a, d), batch.getItemsList());
        assertThrows(UnsupportedOperationException.class, () -> batch.getItemsList().add(a));
        assertFalse(Batch.newBuilder().build().hasStartMillis());
    }

    @Test
    public void builderUsedAfterBuildCopiesBeforeChanging() {
        BatchItem a = item();
        Batch.Builder builder = Batch.newBuilder().setName("one").addItem(a);
        Batch first = builder.build();
        Batch second = builder.setName("two").addItemFromBuilder(MessageBase.getDefault(BatchItem.class).createBuilder()).build();
        Batch third = builder.clearItems().build();
        assertEquals("one", first.getName());
        assertEquals(Arrays.asList(a), first.getItemsList());
        assertEquals("two", second.getName());
        assertEquals(2, second.getItemsCount());
        assertSame(a, second.getItem(0));
        assertEquals(0, third.getItemsCount());
        assertEquals(2, second.getItemsCount());
    }

    @Test
    public void recordBuildsFromItsDefault() {
        Record empty = MessageBase.getDefault(Record.class);
        Record record = empty.createBuilder().build();
        assertNotSame(empty, record);
        assertSame(empty, record.getDefaultInstanceForType());
    }
}

/*
 * An Iterable whose every iterator call returns the one shared EmptyIterators.ITERATOR.
 */
package app.data;

import java.util.Iterator;

final class EmptyIterable implements Iterable<Object> {
    @Override
    public final Iterator<Object> iterator() {
        return EmptyIterators.ITERATOR;
    }
}

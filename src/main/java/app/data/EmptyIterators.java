/*
 * Holds one shared iterator that has no elements.
 */
package app.data;

import java.util.Collections;
import java.util.Iterator;

final class EmptyIterators {
    static final Iterator<Object> ITERATOR = Collections.emptyIterator();

    private EmptyIterators() {
    }
}

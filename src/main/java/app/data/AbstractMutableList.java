/*
 * Base for lists that start modifiable and can be frozen once; each change calls ensureMutable
 * first, which then throws UnsupportedOperationException.
 */
package app.data;

import java.util.AbstractList;

abstract class AbstractMutableList<E> extends AbstractList<E> implements ProtoList<E> {
    private boolean modifiable = true;

    @Override
    public final void makeImmutable() {
        modifiable = false;
    }

    @Override
    public final boolean isModifiable() {
        return modifiable;
    }

    protected final void ensureMutable() {
        if (!modifiable) {
            throw new UnsupportedOperationException();
        }
    }
}

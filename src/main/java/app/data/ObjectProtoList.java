/*
 * A ProtoList over an ArrayList: reads pass straight through, and each change first checks that
 * the list is still modifiable, then bumps modCount so AbstractList's iterators fail fast on a
 * concurrent change.
 */
package app.data;

import java.util.ArrayList;
import java.util.RandomAccess;

final class ObjectProtoList<E> extends AbstractMutableList<E> implements RandomAccess {
    /**
     * Shared empty list, frozen when the class loads so no caller can add to it.
     */
    static final ObjectProtoList<Object> EMPTY = new ObjectProtoList<>(new ArrayList<>(0));

    static {
        EMPTY.makeImmutable();
    }

    private final ArrayList<E> list;

    private ObjectProtoList(ArrayList<E> list) {
        this.list = list;
    }

    @Override
    public ProtoList<E> mutableCopyWithCapacity(int capacity) {
        // The capacity must hold the current elements; MessageBase passes 10 for an empty list and
        // twice the size otherwise.
        if (capacity < list.size()) {
            throw new IllegalArgumentException();
        }
        ArrayList<E> copy = new ArrayList<>(capacity);
        copy.addAll(list);
        return new ObjectProtoList<>(copy);
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, E element) {
        ensureMutable();
        list.add(index, element);
        modCount++;
    }

    @Override
    public E set(int index, E element) {
        ensureMutable();
        E old = list.set(index, element);
        modCount++;
        return old;
    }

    @Override
    public E remove(int index) {
        ensureMutable();
        E old = list.remove(index);
        modCount++;
        return old;
    }
}

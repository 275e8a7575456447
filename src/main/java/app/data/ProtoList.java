/*
 * A List that can be frozen and copied with room to grow.
 */
package app.data;

import java.util.List;

public interface ProtoList<E> extends List<E> {
    void makeImmutable();

    boolean isModifiable();

    ProtoList<E> mutableCopyWithCapacity(int capacity);
}

package app.data;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

// Lists of throwables kept per owner; an owner is held weakly and its list dropped once it is collected.
final class WeakThrowableMap {
    private final ConcurrentHashMap<ThrowableReference, List<Throwable>> map = new ConcurrentHashMap<>();
    private final ReferenceQueue<Throwable> queue = new ReferenceQueue<>();

    List<Throwable> lookup(Throwable owner, boolean create) {
        for (Reference<? extends Throwable> ref = queue.poll(); ref != null; ref = queue.poll()) {
            map.remove(ref);
        }
        List<Throwable> list = map.get(new ThrowableReference(owner, null));
        if (list != null || !create) {
            return list;
        }
        List<Throwable> fresh = new Vector<>(2);
        list = map.putIfAbsent(new ThrowableReference(owner, queue), fresh);
        return list == null ? fresh : list;
    }
}

package app.data;

import java.util.List;

final class MessageSupport {
    private MessageSupport() {
    }

    // Adds every value to the list; a message list holds no nulls.
    static <T> void addAll(Iterable<? extends T> values, List<? super T> list) {
        Internal.checkNotNull(values);
        for (T value : values) {
            list.add(Internal.checkNotNull(value));
        }
    }
}

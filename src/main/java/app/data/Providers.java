package app.data;

public final class Providers {
    private Providers() {
    }

    // A provider that always gives this instance.
    public static <T> Provider<T> provide(T instance) {
        return new Provider<T>() {
            @Override
            public T get() {
                return instance;
            }
        };
    }

    // A provider that asks the delegate once and then keeps its value.
    public static <T> Provider<T> provide(Provider<T> delegate) {
        return new Provider<T>() {
            private volatile boolean done;
            private T value;

            @Override
            public T get() {
                if (!done) {
                    synchronized (this) {
                        if (!done) {
                            value = delegate.get();
                            done = true;
                        }
                    }
                }
                return value;
            }
        };
    }
}

package app.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Base of the generated messages. dispatch(method) is 1-based: 1 new instance,
// 2 new builder, 3 message info, 4 default instance, 5 parser, 6 and 7 initialized state.
public abstract class MessageBase<M extends MessageBase<M, B>, B extends MessageBase.Builder<M, B>>
        implements MessageLite, Cloneable {
    private static final Map<Class<?>, Object> DEFAULTS = new ConcurrentHashMap<>();

    protected abstract Object dispatch(int method, Object arg, Object extra);

    @SuppressWarnings("unchecked")
    protected final B createBuilder() {
        return (B) dispatch(2, null, null);
    }

    @Override
    public MessageLite getDefaultInstanceForType() {
        return (MessageLite) dispatch(4, null, null);
    }

    @SuppressWarnings("unchecked")
    static <E> ProtoList<E> emptyList() {
        return (ProtoList<E>) ObjectProtoList.EMPTY;
    }

    static <E> ProtoList<E> mutableCopy(ProtoList<E> list) {
        int size = list.size();
        return list.mutableCopyWithCapacity(size == 0 ? 10 : size * 2);
    }

    // Message info drives a byte-level schema; this runtime reads and writes no bytes, so there is none.
    static Object newMessageInfo(MessageLite defaultInstance, String info, Object[] objects) {
        return null;
    }

    static <T> void registerDefault(Class<T> type, T defaultInstance) {
        DEFAULTS.put(type, defaultInstance);
    }

    // The default instance registered by the message class, which is loaded if it is not yet.
    static <T extends MessageBase<T, ?>> T getDefault(Class<T> type) {
        Object instance = DEFAULTS.get(type);
        if (instance == null) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            instance = DEFAULTS.get(type);
        }
        return type.cast(instance);
    }

    @SuppressWarnings("unchecked")
    final M copy() {
        try {
            return (M) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    // Freezes every list field so that a built message cannot change.
    final void makeImmutable() {
        try {
            for (Field field : getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && ProtoList.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((ProtoList<?>) field.get(this)).makeImmutable();
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static class DefaultParser<T extends MessageLite> extends DefaultMessage<T> {
        // No message is parsed from bytes, so the default instance is not kept.
        DefaultParser(T defaultInstance) {
        }
    }

    public abstract static class Builder<M extends MessageBase<M, B>, B extends Builder<M, B>>
            implements MessageOrBuilder {
        private final M defaultInstance;
        protected M instance;
        protected boolean isBuilt;

        @SuppressWarnings("unchecked")
        protected Builder(M defaultInstance) {
            this.defaultInstance = defaultInstance;
            this.instance = (M) defaultInstance.dispatch(1, null, null);
        }

        // Called before a change once build() has handed out the instance; shared lists are frozen and copied when changed.
        protected void copyOnWrite() {
            instance = instance.copy();
        }

        public M build() {
            if (!isBuilt) {
                instance.makeImmutable();
                isBuilt = true;
            }
            return instance;
        }

        @Override
        public MessageLite getDefaultInstanceForType() {
            return defaultInstance;
        }
    }
}

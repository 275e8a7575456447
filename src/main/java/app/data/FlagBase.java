package app.data;

public abstract class FlagBase<T> {
    private final FlagConfig settings;
    private final String name;
    private final T defaultValue;

    FlagBase(FlagConfig settings, String name, T defaultValue) {
        this.settings = settings;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    String getName() {
        return name;
    }

    // The value of an override, or null if it is not a valid value of this flag's type.
    abstract T parseValue(Object value);

    public T get() {
        String override = settings.lookup(name);
        if (override != null) {
            T value = parseValue(override);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }
}

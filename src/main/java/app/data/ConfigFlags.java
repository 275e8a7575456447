/*
 * Gives static access to a BooleanFlag. One static instance holds a provider built around
 * DefaultFlags, and isEnabled asks that provider for the flag again on each call.
 */
package app.data;

public final class ConfigFlags implements Provider {

    private static ConfigFlags instance = new ConfigFlags();
    private final Provider<BooleanFlag> provider;

    public ConfigFlags() {
        this(Providers.provide(new DefaultFlags()));
    }

    private ConfigFlags(Provider<BooleanFlag> provider) {
        this.provider = Providers.provide(provider);
    }

    public static boolean isEnabled() {
        // get returns Object because Provider is implemented without a type argument, which is why
        // the cast is needed.
        return ((BooleanFlag) instance.get()).isEnabled();
    }

    @Override
    public final Object get() {
        return provider.get();
    }
}

/*
 * Gives static access to BooleanFlagsSource. One static instance holds a provider built around
 * DefaultFlags, and isEnabled and isDebug ask that provider for the flags again on each call.
 */
package app.data;

public final class SyncFlags implements Provider {

    private static SyncFlags instance = new SyncFlags();
    private final Provider<BooleanFlagsSource> provider;

    public SyncFlags() {
        this(Providers.provide(new DefaultFlags()));
    }

    private SyncFlags(Provider<BooleanFlagsSource> provider) {
        this.provider = Providers.provide(provider);
    }

    public static boolean isEnabled() {
        // get returns Object because Provider is implemented without a type argument, which is why
        // the cast is needed.
        return ((BooleanFlagsSource) instance.get()).getEnabled();
    }

    public static boolean isDebug() {
        return ((BooleanFlagsSource) instance.get()).isDebug();
    }

    @Override
    public final Object get() {
        return provider.get();
    }

}

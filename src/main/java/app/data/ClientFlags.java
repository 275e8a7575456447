/*
 * Gives static access to BooleanFlags. One static instance holds a provider built around
 * DefaultFlags, and isEnabled and isDebug ask that provider for the flags again on each call.
 */
package app.data;

public final class ClientFlags implements Provider {

    private static ClientFlags instance = new ClientFlags();
    private final Provider<BooleanFlags> provider;

    public ClientFlags() {
        // DefaultFlags is wrapped by Providers.provide here, and the private constructor wraps the
        // result in Providers.provide a second time before storing it.
        this(Providers.provide(new DefaultFlags()));
    }

    private ClientFlags(Provider<BooleanFlags> provider) {
        this.provider = Providers.provide(provider);
    }

    public static boolean isEnabled() {
        // Provider is implemented without a type argument, so get returns Object and the result
        // must be cast back to BooleanFlags.
        return ((BooleanFlags) instance.get()).getEnabled();
    }

    public static boolean isDebug() {
        return ((BooleanFlags) instance.get()).isDebug();
    }

    @Override
    public final Object get() {
        return provider.get();
    }
}

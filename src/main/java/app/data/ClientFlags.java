package app.data;

public final class ClientFlags implements Provider {

    private static ClientFlags instance = new ClientFlags();
    private final Provider<BooleanFlagsImpl> provider;

    public ClientFlags() {
        this(Providers.provide(new ClientFlagsImpl()));
    }

    private ClientFlags(Provider<BooleanFlagsImpl> provider) {
        this.provider = Providers.provide(provider);
    }

    public static boolean isEnabled() {
        return ((BooleanFlagsImpl) instance.get()).getEnabled();
    }

    public static boolean isDebug() {
        return ((BooleanFlagsImpl) instance.get()).isDebug();
    }

    @Override
    public final Object get() {
        return provider.get();
    }
}

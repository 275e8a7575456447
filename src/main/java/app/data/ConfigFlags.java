package app.data;

public final class ConfigFlags implements Provider {

    private static ConfigFlags instance = new ConfigFlags();
    private final Provider<ConfigFlagsHolder> provider;

    public ConfigFlags() {
        this(Providers.provide(new ConfigFlagsImpl()));
    }

    private ConfigFlags(Provider<ConfigFlagsHolder> provider) {
        this.provider = Providers.provide(provider);
    }

    public static boolean isEnabled() {
        return ((ConfigFlagsHolder) instance.get()).isEnabled();
    }

    @Override
    public final Object get() {
        return provider.get();
    }
}

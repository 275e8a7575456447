package app.data;

public final class ExperimentFlags2 implements Provider {
    private static ExperimentFlags2 instance = new ExperimentFlags2();
    private final Provider<ExperimentFlagsImpl> provider;

    public ExperimentFlags2() {
        this(Providers.provide(new ExperimentFlagsFactory()));
    }

    private ExperimentFlags2(Provider<ExperimentFlagsImpl> provider) {
        this.provider = Providers.provide(provider);
    }

    public static boolean isEnabled() {
        return ((ExperimentFlagsImpl) instance.get()).isEnabled();
    }

    @Override
    public final Object get() {
        return provider.get();
    }
}

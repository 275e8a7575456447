/*
 * Gives static access to a BooleanFlag. One static instance holds a provider built around
 * DefaultFlags, and isEnabled asks that provider for the flag again on each call.
 */
package app.data;

public final class ExperimentFlags2 implements Provider {
    private static ExperimentFlags2 instance = new ExperimentFlags2();
    private final Provider<BooleanFlag> provider;

    public ExperimentFlags2() {
        this(Providers.provide(new DefaultFlags()));
    }

    private ExperimentFlags2(Provider<BooleanFlag> provider) {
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

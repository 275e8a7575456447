/*
 * Exposes two experiment switches through a process-wide instance that wraps a provider of
 * ExperimentFlagValues seeded with DefaultFlags. The static isEnabled and isVerbose fetch the
 * values through get on every call rather than caching them.
 */
package app.data;

public final class ExperimentFlags implements Provider {
  private static ExperimentFlags INSTANCE = new ExperimentFlags();
  
  private final Provider<ExperimentFlagValues> supplier;
  
  public ExperimentFlags() {
    this(Providers.provide(new DefaultFlags()));
  }
  
  private ExperimentFlags(Provider<ExperimentFlagValues> supplier) {
    this.supplier = Providers.provide(supplier);
  }
  
  @Override
  public final Object get() {
    return this.supplier.get();
  }
  
  public static boolean isEnabled() {
    return ((ExperimentFlagValues)INSTANCE.get()).isEnabled();
  }
  
  public static boolean isVerbose() {
    return ((ExperimentFlagValues)INSTANCE.get()).isVerbose();
  }
}

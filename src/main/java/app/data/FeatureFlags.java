/*
 * Exposes one switch through a process-wide instance that wraps a BooleanFlag provider seeded with
 * DefaultFlags. The static isEnabled reads it through get on every call.
 */
package app.data;

public final class FeatureFlags implements Provider {
  private static FeatureFlags INSTANCE = new FeatureFlags();
  
  private final Provider<BooleanFlag> supplier;
  
  public FeatureFlags() {
    this(Providers.provide(new DefaultFlags()));
  }
  
  private FeatureFlags(Provider<BooleanFlag> supplier) {
    this.supplier = Providers.provide(supplier);
  }
  
  @Override
  public final Object get() {
    return this.supplier.get();
  }
  
  public static boolean isEnabled() {
    return ((BooleanFlag)INSTANCE.get()).isEnabled();
  }
}

package app.data;

public final class FeatureFlags implements ValueSupplier {
  private static FeatureFlags INSTANCE = new FeatureFlags();
  
  private final ValueSupplier<FeatureFlagValues> supplier;
  
  public FeatureFlags() {
    this(SupplierFactory.ofInstance(new DefaultFeatureFlagValues()));
  }
  
  private FeatureFlags(ValueSupplier<FeatureFlagValues> supplier) {
    this.supplier = SupplierFactory.memoize(supplier);
  }
  
  @Override
  public final Object get() {
    return (FeatureFlagValues)this.supplier.get();
  }
  
  public static boolean isEnabled() {
    return ((FeatureFlagValues)INSTANCE.get()).isEnabled();
  }
}

package app.data;

public final class ExperimentFlags implements ValueSupplier {
  private static ExperimentFlags INSTANCE = new ExperimentFlags();
  
  private final ValueSupplier<ExperimentFlagValues> supplier;
  
  public ExperimentFlags() {
    this(SupplierFactory.ofInstance(new DefaultExperimentFlagValues()));
  }
  
  private ExperimentFlags(ValueSupplier<ExperimentFlagValues> supplier) {
    this.supplier = SupplierFactory.memoize(supplier);
  }
  
  @Override
  public final Object get() {
    return (ExperimentFlagValues)this.supplier.get();
  }
  
  public static boolean isEnabled() {
    return ((ExperimentFlagValues)INSTANCE.get()).isEnabled();
  }
  
  public static boolean isVerbose() {
    return ((ExperimentFlagValues)INSTANCE.get()).isVerbose();
  }
}

/*
 * Supplies one boolean switch, read by FeatureFlags through isEnabled.
 */
package app.data;

public interface BooleanFlag {
  boolean isEnabled();
}

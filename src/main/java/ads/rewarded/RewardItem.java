/*
 * Describes a reward as an integer amount paired with a type string.
 */
package ads.rewarded;

public interface RewardItem {
  public abstract int getAmount();
  
  public abstract String getType();
}

/*
 * Callback set for a rewarded video ad: load success, or failure with an int error code, then
 * open, start, completion, close, leaving the app, and the granted RewardItem.
 */
package ads.rewarded;

public interface RewardedVideoListener {
  public abstract void onRewarded(RewardItem rewardItem);
  
  public abstract void onRewardedVideoAdClosed();
  
  public abstract void onRewardedVideoAdFailedToLoad(int errorCode);
  
  public abstract void onRewardedVideoAdLeftApplication();
  
  public abstract void onRewardedVideoAdLoaded();
  
  public abstract void onRewardedVideoAdOpened();
  
  public abstract void onRewardedVideoAdStarted();
  
  public abstract void onRewardedVideoCompleted();
}

package droid.timelock.timevault;

/** Callback of a CountdownTimer; subclasses override what they need. */
public class CacheBase {

    /** Called once when the countdown has run out. */
    public void onFinish() {
    }
}

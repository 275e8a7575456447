package droid.timelock.timevault;

/** What the application creates at start through VaultApplicationBase.createHooks. */
public interface ApplicationHooks {
}

package droid.timelock.timevault;

/**
 * The feature keys of the registry in VaultApplicationBase. TimeLockApplication.setTable turns on
 * entries 0, 1 and 6; no other entry is turned on.
 */
public class PreferenceKeys implements ApplicationHooks {

    /** 0: self-destruction after wrong codes; 4: the clock's intruder photo (spy camera). */
    public static final String[] keys = {"self_destruction", "key_1", "key_2", "key_3",
            "spy_camera", "key_5", "key_6"};

    public PreferenceKeys(VaultApplicationBase application) {
    }
}

package app.data;

// The flag values used when nothing else gives them: everything off.
final class DefaultFlags implements BooleanFlags, BooleanFlagsSource, ExperimentFlagValues {
    @Override
    public boolean getEnabled() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isVerbose() {
        return false;
    }
}

package app.data;

// Maps the 1-based method number given to MessageBase.dispatch to its case.
final class DispatchTable {
    static final int[] CASES = {1, 2, 3, 4, 5, 6, 7};

    private DispatchTable() {
    }
}

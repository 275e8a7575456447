/*
 * A message with no fields: its one default instance is registered with MessageBase when the class
 * loads, and each builder starts from a fresh instance made through dispatch.
 */
package app.data;

public final class BatchItem extends MessageBase<BatchItem, BatchItem.Builder> {
    private static final BatchItem DEFAULT_INSTANCE = new BatchItem();

    static {
        MessageBase.registerDefault(BatchItem.class, DEFAULT_INSTANCE);
    }

    private BatchItem() {
    }

    /**
     * Answers only method numbers 1, 2 and 4; any other number, such as 5 for a parser, throws.
     */
    @Override
    protected Object dispatch(int method, Object arg, Object extra) {
        switch (method) {
            case 1:
                return new BatchItem();
            case 2:
                return new Builder();
            case 4:
                return DEFAULT_INSTANCE;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends MessageBase.Builder<BatchItem, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}

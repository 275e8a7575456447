package app.data;

public class DefaultMessage<MessageType extends MessageLite> implements Parser<MessageType> {

    static {
        ExtensionRegistry.getEmptyRegistry();
    }

}

/*
 * Generic message parser whose class setup calls ExtensionRegistry.getEmptyRegistry a single time.
 */
package app.data;

public class DefaultMessage<MessageType extends MessageLite> implements MessageParser<MessageType> {

    static {
        ExtensionRegistry.getEmptyRegistry();
    }

}

/*
 * An unchecked message error that carries only a text message up to MessageRuntimeException.
 */
package app.data;

public final class MessageException extends MessageRuntimeException {

    public MessageException(String message) {
        super(message);
    }
}

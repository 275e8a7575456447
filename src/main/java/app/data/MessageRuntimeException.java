/*
 * Unchecked exception carrying only a message string.
 */
package app.data;

public class MessageRuntimeException extends RuntimeException {

    public MessageRuntimeException(String message) {
        super(message);
    }
}

/*
 * Empty parser type, typed by the message it would produce.
 */
package app.data;

public interface MessageParser<MessageType> {
}

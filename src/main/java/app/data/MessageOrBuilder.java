/*
 * Supertype of MessageBuilder that exposes the default MessageLite instance for the type.
 */
package app.data;

public interface MessageOrBuilder {

    MessageLite getDefaultInstanceForType();
}

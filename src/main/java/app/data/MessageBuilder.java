/*
 * Builder contract: merge in data from bytes, with or without an extension registry, or from
 * another message, then build a MessageLite.
 */
package app.data;

public interface MessageBuilder extends MessageOrBuilder, Cloneable {

    MessageBuilder mergeFrom(byte[] data);

    MessageBuilder mergeFrom(byte[] data, ExtensionRegistry extensionRegistry);

    MessageBuilder mergeFrom(MessageLite other);

    MessageLite build();
}

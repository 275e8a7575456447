/*
 * Marker type for messages; it adds nothing to MessageOrBuilder.
 */
package app.data;

public interface MessageLite extends MessageOrBuilder {
}

/*
 * An empty generic type that pairs a containing message type with a value type.
 */
package app.data;

public class MessageExtension<ContainingType extends MessageLite, Type> {

}

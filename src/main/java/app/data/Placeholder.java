/*
 * A package-private final class that declares no members.
 */
package app.data;

final class Placeholder {
}

/*
 * An empty package-private interface with no methods.
 */
package app.data;

interface Schema {
}

/*
 * A ProtoList of Integer values that can produce an IntList sized for a requested capacity.
 */
package app.data;

public interface IntList extends ProtoList<Integer> {
  IntList withCapacity(int capacity);
}

/*
 * Declares a writer that emits message fields keyed by field number. There is one method for each
 * scalar encoding, for strings and enums, for nested messages, and for groups that also take a
 * Schema. Most repeated-field writers take a List plus a packed flag, and writeStringList,
 * writeMessageList and the two group-list writers take no flag. getPosition reports where the
 * writer currently stands in its output.
 */
package app.data;

import java.util.List;

interface FieldWriter {
  int getPosition();
  /**
   * writeTag, writeStartGroup, writeEndGroup and writeGroupList are deprecated. The group writers
   * still in use are writeGroup and writeGroupListRaw, each of which takes a Schema.
   */
  @Deprecated
  void writeTag(int fieldNumber);
  void writeDouble(int fieldNumber, double value);
  void writeFloat(int fieldNumber, float value);
  void writeInt32(int fieldNumber, int value);
  void writeInt64(int fieldNumber, long value);
  void writeObject(int fieldNumber, Object value);
  void writeGroup(int fieldNumber, Object value, Schema schema);
  void writeString(int fieldNumber, String value);
  void writeMessageList(int fieldNumber, List<MessageLite> value);
  @Deprecated
  void writeGroupList(int fieldNumber, List<?> value, Schema schema);
  void writePackedInt64List(int fieldNumber, List<Long> value, boolean packed);
  void writeMessage(int fieldNumber, MessageLite value);
  void writeBool(int fieldNumber, boolean value);
  @Deprecated
  void writeStartGroup(int fieldNumber);
  void writeUInt32(int fieldNumber, int value);
  void writeUInt64(int fieldNumber, long value);
  @Deprecated
  void writeEndGroup(int fieldNumber, Object value, Schema schema);
  void writeStringList(int fieldNumber, List<String> value);
  void writeGroupListRaw(int fieldNumber, List<?> value, Schema schema);
  void writePackedBoolList(int fieldNumber, List<Boolean> value, boolean packed);
  void writeFixed32(int fieldNumber, int value);
  void writeFixed64(int fieldNumber, long value);
  void writePackedFixed64List(int fieldNumber, List<Long> value, boolean packed);
  /**
   * The S-prefixed, Fixed and SFixed variants give the same Java int or long a different wire
   * encoding, so the caller must pick the method that matches the field's declared type.
   */
  void writeSInt32(int fieldNumber, int value);
  void writeSInt64(int fieldNumber, long value);
  void writePackedSInt32List(int fieldNumber, List<Integer> value, boolean packed);
  void writeSFixed32(int fieldNumber, int value);
  void writeSFixed64(int fieldNumber, long value);
  void writePackedSFixed64List(int fieldNumber, List<Long> value, boolean packed);
  void writeEnum(int fieldNumber, int value);
  void writePackedEnumList(int fieldNumber, List<Integer> value, boolean packed);
  void writePackedFixed32List(int fieldNumber, List<Integer> value, boolean packed);
  void writePackedUInt64List(int fieldNumber, List<Long> value, boolean packed);
  void writePackedDoubleList(int fieldNumber, List<Double> value, boolean packed);
  void writePackedSInt64List(int fieldNumber, List<Long> value, boolean packed);
  void writePackedUInt32List(int fieldNumber, List<Integer> value, boolean packed);
  void writePackedFloatList(int fieldNumber, List<Float> value, boolean packed);
  void writePackedSFixed32List(int fieldNumber, List<Integer> value, boolean packed);
  void writePackedInt32List(int fieldNumber, List<Integer> value, boolean packed);
}

/*
 * Reads from a slice of a byte array while keeping one byte limit measured from the slice start.
 * pushLimit turns a length relative to the bytes already read into an absolute limit, and
 * recomputeLimit moves the readable end back so that reads stop there.
 */
package app.data;

final class LimitedReader extends CodedReader {
  
  private int position;
  
  private int start;
  
  private int bufferEnd;
  
  private int bufferExtra;
  
  private int currentLimit = Integer.MAX_VALUE;
  
  LimitedReader(byte[] buffer, int offset, int length, boolean immutable) {
    super();
    bufferEnd = offset + length;
    this.position = offset;
    this.start = offset;
  }
  
  public final int getTotalBytesRead() {
    return this.position - this.start;
  }
  
  public final int pushLimit(int byteLimit) throws ProtoParseException {
    if (byteLimit < 0)
      throw ProtoParseException.negativeSize(); 
    // Example: with 10 bytes read, pushLimit(5) sets the limit to 15 and returns the old limit for
    // the caller to restore later.
    byteLimit += getTotalBytesRead();
    int oldLimit = this.currentLimit;
    if (byteLimit > oldLimit)
      throw ProtoParseException.truncated(); 
    this.currentLimit = byteLimit;
    recomputeLimit();
    return oldLimit;
  }
  
  // Moves the readable end back so that it does not pass the current limit.
  private final void recomputeLimit() {
    // Adds back any bytes trimmed by an earlier limit first, so both narrowing and widening start
    // from the slice's true end.
    this.bufferEnd += this.bufferExtra;
    int end = this.bufferEnd;
    int size = end - this.start;
    int limit = this.currentLimit;
    if (size > limit) {
      this.bufferExtra = size - limit;
      this.bufferEnd = end - this.bufferExtra;
    } else {
      this.bufferExtra = 0;
    } 
  }
}

package app.data;

final class LimitedReader extends CodedReader {
  
  private int startOffset;
  
  private int lastOffset;
  
  private int bufferEnd;
  
  private int bufferExtra;
  
  private int currentLimit = Integer.MAX_VALUE;
  
  LimitedReader(byte[] buffer, int offset, int length, boolean immutable) {
    super();
    bufferEnd = offset + length;
    this.startOffset = offset;
    this.lastOffset = offset;
  }
  
  public final int remaining() {
    return this.startOffset - this.lastOffset;
  }
  
  public final int pushLimit(int byteLimit) throws ProtoParseException {
    if (byteLimit < 0)
      throw ProtoParseException.negativeSize(); 
    byteLimit += remaining();
    int oldLimit = this.currentLimit;
    if (byteLimit > oldLimit)
      throw ProtoParseException.truncated(); 
    this.currentLimit = byteLimit;
    recomputeLimit();
    return oldLimit;
  }
  
  // Moves the readable end back so that it does not pass the current limit.
  private final void recomputeLimit() {
    this.bufferEnd += this.bufferExtra;
    int end = this.bufferEnd;
    int size = end - this.lastOffset;
    int limit = this.currentLimit;
    if (size > limit) {
      this.bufferExtra = size - limit;
      this.bufferEnd = end - this.bufferExtra;
    } else {
      this.bufferExtra = 0;
    } 
  }
}

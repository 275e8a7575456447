/*
 * A small message type with three private fields and no public accessors; the generic message
 * runtime drives it entirely through dispatch. It creates and registers its default instance when
 * the class loads. It builds its parser lazily under a class lock and offers a Builder that starts
 * from the default instance.
 */
package app.data;

public final class Record extends MessageBase<Record, Record.Builder> implements MessageOrBuilder {
  
  private static final Record DEFAULT_INSTANCE;
  
  private static volatile MessageParser<Record> PARSER;
  
  private int zzc;
  
  private String zzd = "";
  
  private long zze;
  
  private Record() {}
  
  @Override
  protected final Object dispatch(int method, Object arg, Object extra) {
    // method is 1-based and is mapped through DispatchTable.CASES; a value without a case reaches
    // UnsupportedOperationException.
    switch (DispatchTable.CASES[method - 1]) {
      case 1:
        return new Record();
      case 2:
        return new Builder();
      case 3:
        return MessageBase.newMessageInfo(DEFAULT_INSTANCE, "", new Object[] { "", "", "" });
      case 4:
        return DEFAULT_INSTANCE;
      case 5:
        // PARSER is volatile and checked again inside the lock, so concurrent first calls still
        // publish a single parser.
        arg = PARSER;
        if (arg == null)
          synchronized (Record.class) {
            arg = PARSER;
            if (arg == null) {
              arg = new MessageBase.DefaultParser(DEFAULT_INSTANCE);
              PARSER = (MessageParser<Record>)arg;
            } 
          }  
        return arg;
      case 6:
        return (byte)1;
      case 7:
        return null;
    } 
    throw new UnsupportedOperationException();
  }
  
  static {
    // Must run before any Builder is created, because the Builder constructor reads
    // DEFAULT_INSTANCE.
    Record record = new Record();
    DEFAULT_INSTANCE = record;
    MessageBase.registerDefault(Record.class, record);
  }
  
  public static final class Builder extends MessageBase.Builder<Record, Builder> implements MessageOrBuilder {
    private Builder() {
      super(Record.DEFAULT_INSTANCE);
    }
  }
}

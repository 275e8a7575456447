/*
 * Holds a batch record (a name, start and end times in milliseconds, a count and a list of
 * BatchItem entries) as a message whose setters are private and reached only through the nested
 * Builder. Presence bits record which scalar fields were explicitly set, so the hasX methods
 * report presence apart from the value. The item list starts as a shared empty list and is swapped
 * for a mutable copy by ensureItemsMutable before any add, set or remove. dispatch supplies the
 * generic runtime with new instances, builders, field info, the default instance and a lazily
 * created parser.
 */
package app.data;

import java.util.Collections;
import java.util.List;

public final class Batch extends MessageBase<Batch, Batch.Builder> implements MessageOrBuilder {
  
  private static final Batch DEFAULT_INSTANCE;
  
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  
  private static volatile MessageParser<Batch> PARSER;
  
  /**
   * Bit 0x1 marks name, 0x2 startMillis, 0x4 endMillis and 0x8 is the bit hasCount tests; the
   * shown setters only OR bits in and never clear them.
   */
  private int presenceBits;
  
  private String name = "";
  
  private long startMillis;
  
  private long endMillis;
  
  private int count;
  
  private ProtoList<BatchItem> items = MessageBase.emptyList();
  
  private Batch() {}
  
  
  private final void setName(String name) {
    // getClass() throws NullPointerException for a null name before the presence bit or the field
    // changes.
    name.getClass();
    presenceBits |= 0x1;
    this.name = name;
  }
  
  public final String getName() {
    return name;
  }
  
  private final void setStartMillis(long startMillis) {
    presenceBits |= 0x2;
    this.startMillis = startMillis;
  }
  
  public final boolean hasStartMillis() {
    return (presenceBits & 0x2) != 0;
  }
  
  public final long getStartMillis() {
    return startMillis;
  }
  
  private final void setEndMillis(long endMillis) {
    presenceBits |= 0x4;
    this.endMillis = endMillis;
  }
  
  public final boolean hasEndMillis() {
    return (presenceBits & 0x4) != 0;
  }
  
  public final long getEndMillis() {
    return endMillis;
  }
  
  public final boolean hasCount() {
    return (presenceBits & 0x8) != 0;
  }
  
  public final int getCount() {
    return count;
  }
  
  private final void setItem(int index, BatchItem item) {
    // Rejects a null item the same way, before the list is copied or touched.
    item.getClass();
    ensureItemsMutable();
    items.set(index, item);
  }
  
  private final void addItem(BatchItem item) {
    item.getClass();
    ensureItemsMutable();
    items.add(item);
  }
  
  private final void addAllItems(Iterable<? extends BatchItem> items) {
    ensureItemsMutable();
    // ensureItemsMutable must run first because the list may still be the shared unmodifiable one.
    MessageSupport.addAll(items, this.items);
  }
  
  private final void removeItem(int index) {
    ensureItemsMutable();
    items.remove(index);
  }
  
  private final void clearItems() {
    // Resets to the shared empty list rather than clearing in place, so the next mutation copies
    // it again through ensureItemsMutable.
    items = MessageBase.emptyList();
  }
  
  public final List<BatchItem> getItemsList() {
    return items;
  }
  
  public final int getItemsCount() {
    return items.size();
  }
  
  public final BatchItem getItem(int index) {
    return items.get(index);
  }
  
  // Replaces a shared immutable list with a private mutable copy before any change.
  private final void ensureItemsMutable() {
    ProtoList<BatchItem> items = this.items;
    // Example: on a fresh Batch the list is the shared empty list, which is not modifiable, so the
    // first addItem installs a mutable copy and later adds reuse it.
    if (!items.isModifiable())
      this.items = MessageBase.mutableCopy(items); 
  }
  
  @Override
  protected final Object dispatch(int method, Object arg, Object extra) {
    // method is 1-based; DispatchTable.CASES maps it to the case numbers below, and any value
    // without a case falls through to UnsupportedOperationException.
    switch (DispatchTable.CASES[method - 1]) {
      case 1:
        return new Batch();
      case 2:
        return new Builder();
      case 3:
        return MessageBase.newMessageInfo(DEFAULT_INSTANCE, "", new Object[] { "", "", BatchItem.class, "", "", "", "" });
      case 4:
        return DEFAULT_INSTANCE;
      case 5:
        // Double-checked locking: PARSER is volatile, so the unlocked read is checked again inside
        // the lock and only one parser is published.
        arg = PARSER;
        if (arg == null)
          synchronized (Batch.class) {
            arg = PARSER;
            if (arg == null) {
              arg = new MessageBase.DefaultParser(DEFAULT_INSTANCE);
              PARSER = (MessageParser<Batch>)arg;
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
    // The default instance is created and registered when the class loads, before newBuilder or
    // dispatch can use it.
    Batch batch = new Batch();
    DEFAULT_INSTANCE = batch;
    MessageBase.registerDefault(Batch.class, batch);
  }
  
  public static final class Builder extends MessageBase.Builder<Batch, Builder> implements MessageOrBuilder {
    private Builder() {
      super(Batch.DEFAULT_INSTANCE);
    }
    
    public final Builder setItemFromBuilder(int index, BatchItem.Builder itemBuilder) {
      // Once the instance has been built, copyOnWrite gives the builder a fresh copy to edit so
      // the built message keeps its values; every mutator below opens with this same guard.
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      // itemBuilder is built at this point and the resulting BatchItem is what gets stored.
      instance.setItem(index, itemBuilder.build());
      return this;
    }
    
    public final Builder setItem(int index, BatchItem item) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      instance.setItem(index, item);
      return this;
    }
    
    public final Builder setStartMillis(long startMillis) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      instance.setStartMillis(startMillis);
      return this;
    }
    
    public final Builder addAllItems(Iterable<? extends BatchItem> items) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      instance.addAllItems(items);
      return this;
    }
    
    public final Builder setName(String name) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      instance.setName(name);
      return this;
    }
    
    public final Builder addItemFromBuilder(BatchItem.Builder itemBuilder) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      instance.addItem(itemBuilder.build());
      return this;
    }
    
    public final Builder addItem(BatchItem item) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      instance.addItem(item);
      return this;
    }
    
    public final BatchItem getItem(int index) {
      return instance.getItem(index);
    }
    
    public final Builder removeItem(int index) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      instance.removeItem(index);
      return this;
    }
    
    public final Builder setEndMillis(long endMillis) {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      instance.setEndMillis(endMillis);
      return this;
    }
    
    public final List<BatchItem> getItemsList() {
      // Wrapped read-only so callers cannot edit the list directly and skip the copyOnWrite guard.
      return Collections.unmodifiableList(instance.getItemsList());
    }
    
    public final int getItemsCount() {
      return instance.getItemsCount();
    }
    
    public final Builder clearItems() {
      if (isBuilt) {
        copyOnWrite();
        isBuilt = false;
      }
      instance.clearItems();
      return this;
    }
    
    public final String getName() {
      return instance.getName();
    }
    
    public final long getStartMillis() {
      return instance.getStartMillis();
    }
    
    public final long getEndMillis() {
      return instance.getEndMillis();
    }
  }
}

/*
 * A weak reference to a Throwable that can act as a map key. Its hash is the identity hash
 * captured at construction, so the hash stays stable after the referent is collected.
 */
package app.data;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class ThrowableReference extends WeakReference<Throwable> {
  private final int hash;
  
  public ThrowableReference(Throwable throwable, ReferenceQueue<Throwable> queue) {
    super(throwable, queue);
    // super must run first, so the null check comes after the reference is constructed.
    if (throwable != null) {
      this.hash = System.identityHashCode(throwable);
      return;
    } 
    throw new NullPointerException("The referent cannot be null");
  }
  
  @Override
  public final int hashCode() {
    return this.hash;
  }
  
  @Override
  public final boolean equals(Object object) {
    if (object != null && object.getClass() == ThrowableReference.class) {
      if (this == object)
        return true; 
      ThrowableReference other = (ThrowableReference) object;
      // Referents are compared by identity, not by equals, to match the identity hash.
      if (this.hash == other.hash && get() == other.get())
        return true; 
    } 
    return false;
  }
}

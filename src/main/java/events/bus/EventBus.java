/*
 * Subscription contract that delivers events by class, optionally on a given Executor; a
 * subscriber typed to a supertype may also register.
 */
package events.bus;

import java.util.concurrent.Executor;

public interface EventBus {
  <T> void subscribe(Class<T> type, Subscriber<? super T> subscriber);
  
  <T> void subscribeOn(Class<T> type, Executor executor, Subscriber<? super T> subscriber);
}

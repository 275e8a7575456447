package events.bus;

/**
 * Receives the events of type T that it was subscribed to on an {@link EventBus}.
 */
public interface Subscriber<T> {
  void onEvent(T event);
}

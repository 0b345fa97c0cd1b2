/*
 * Stand-in for the event bus library that the SDK's modules dispatch their events on; the library itself
 * can't be had here. Listeners subscribe to an event by name and get each dispatch's data on the caller's thread.
 */
package event.bus.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    private final Map<String, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void addListener(String event, Consumer<Object> listener) {
        listeners.computeIfAbsent(event, name -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void dispatch(String event, Object data) {
        for (Consumer<Object> listener : listeners.getOrDefault(event, List.of())) {
            listener.accept(data);
        }
    }
}

/*
 * A process-wide list of listeners; post calls each one synchronously, in registration order, with
 * the same event object.
 */
package net.rendador;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event to every registered listener, on the poster's thread.
 */
public class EventDispatcher
{
    public interface Listener
    {
        void onEvent(Object event);
    }

    private static final EventDispatcher instance = new EventDispatcher();

    /**
     * Copy-on-write, so a listener may register or unregister during post without breaking the
     * loop, and the change shows only on the next post. A listener added twice gets each event
     * twice.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static EventDispatcher getInstance()
    {
        return instance;
    }

    public void register(Listener listener)
    {
        listeners.add(listener);
    }

    public void unregister(Listener listener)
    {
        listeners.remove(listener);
    }

    public void post(Object event)
    {
        for (Listener listener : listeners)
        {
            listener.onEvent(event);
        }
    }
}

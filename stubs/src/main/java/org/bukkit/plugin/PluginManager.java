// Stand-in for Paper's org.bukkit.plugin.PluginManager: finds a listener's @EventHandler methods and calls each one
// whose parameter takes the fired event.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {

    private record Handler(Listener listener, Method method) {}

    private final List<Handler> handlers = new ArrayList<>();

    /**
     * The plugin argument, handler priority and ignoreCancelled go unused here, unlike in Paper;
     * handlers run in the order they were registered.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(listener, m));
            }
        }
    }

    public void callEvent(Event event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                // Paper logs a failing handler and carries on with the rest, while this stub stops
                // and throws.
                throw new IllegalStateException("event handler failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

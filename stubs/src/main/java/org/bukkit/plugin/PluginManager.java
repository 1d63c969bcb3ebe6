// Stands in for the Bukkit API: registers listeners and calls their event methods.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class)) {
                handlers.put(m, listener);
            }
        }
    }

    /** Calls each handler whose parameter is exactly the event's class, as a real server does. */
    public void callEvent(PlayerEvent event) {
        // Priority is not read; Bukkit calls handlers from LOWEST to MONITOR.
        handlers.forEach((m, listener) -> {
            if (m.getParameterTypes()[0] == event.getClass()) {
                try {
                    m.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}

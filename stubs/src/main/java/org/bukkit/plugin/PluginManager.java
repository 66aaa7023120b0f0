// Stand-in for Bukkit's PluginManager: the loaded plugins, their permissions' defaults, and the
// event handlers, called in EventPriority order for the event's type.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Listener listener, Method method, Plugin plugin) { }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here; Bukkit also registers the listener class's own
        // non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, method, plugin));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.method.getAnnotation(EventHandler.class).priority()));
    }

    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                Bukkit.getServer().print("ERROR Could not pass " + event.getClass().getSimpleName()
                        + " to " + h.plugin.getName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }

    // What the stand-in's loader and players use.

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public List<Plugin> getPlugins() { return new ArrayList<>(plugins.values()); }

    public void addDefaultPermission(String permission) { defaultPermissions.add(permission); }

    public boolean isDefaultPermission(String permission) { return defaultPermissions.contains(permission); }
}

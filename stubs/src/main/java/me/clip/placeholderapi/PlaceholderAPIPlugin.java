// Stand-in for the PlaceholderAPI plugin: present on the stand-in server unless it is started with
// --no-placeholderapi; it holds the registered expansions by identifier.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class PlaceholderAPIPlugin implements Plugin {
    final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    @Override
    public String getName() { return "PlaceholderAPI"; }

    /** The running instance, or null when the server has none. */
    public static PlaceholderAPIPlugin getInstance() {
        return (PlaceholderAPIPlugin) Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI");
    }

    public boolean register(PlaceholderExpansion expansion) {
        return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }
}

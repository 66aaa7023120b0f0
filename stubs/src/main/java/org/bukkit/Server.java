// Stand-in for Bukkit's Server: one world named "world", the players who joined since start, the
// plugins, the scheduler, and a sink for every line a player or the log would show.
package org.bukkit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Consumer<String> out;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private int lastEntityId;

    public Server(Consumer<String> out) { this.out = out; }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public Collection<Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (Player p : players.values()) if (p.isOnline()) online.add(p);
        return online;
    }

    public Player getPlayer(String name) {
        for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public Player getPlayer(UUID uuid) {
        Player p = players.get(uuid);
        return p != null && p.isOnline() ? p : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player p = players.get(uuid);
        return p != null ? p : () -> null;
    }

    /** Finds a command by its name or one of its aliases. */
    public PluginCommand getPluginCommand(String label) { return commands.get(label.toLowerCase()); }

    // What the stand-in's console, loader and entities use.

    public World getWorld() { return world; }

    /** The same player object comes back on a later join, found by the offline-mode UUID. */
    public Player join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        Player player = players.get(uuid);
        if (player == null) {
            player = new Player(name, uuid, op, new Location(world, 0.5, 64, 0.5));
            players.put(uuid, player);
        }
        player.setOnline(true);
        world.addEntity(player);
        return player;
    }

    public void register(PluginCommand command, List<String> labels) {
        for (String label : labels) commands.putIfAbsent(label.toLowerCase(), command);
    }

    public int nextEntityId() { return ++lastEntityId; }

    public void print(String line) { out.accept(line); }

    /** Plain text of a chat component; a part with a click event is followed by {its command}. */
    public static String plain(Component component) {
        StringBuilder text = new StringBuilder();
        if (component instanceof TextComponent t) text.append(t.content());
        for (Component child : component.children()) text.append(plain(child));
        ClickEvent click = component.clickEvent();
        if (click != null) text.append('{').append(click.value()).append('}');
        return text.toString();
    }

    public static String coords(Location loc) {
        return num(loc.getX()) + " " + num(loc.getY()) + " " + num(loc.getZ());
    }

    public static String num(double value) {
        return BigDecimal.valueOf(Math.round(value * 100) / 100.0).stripTrailingZeros().toPlainString();
    }
}

// Stand-in for Bukkit's Player: what the player would see is printed as "[NAME] ...".
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean online = true;

    public Player(String name, UUID uuid, boolean op, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.uuid = uuid;
        this.op = op;
    }

    @Override
    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public boolean isOnline() { return online; }
    public PlayerInventory getInventory() { return inventory; }

    /** An op has every permission; others have those whose plugin.yml default is true. */
    @Override
    public boolean hasPermission(String permission) {
        // Unlike Bukkit, an op here also holds permissions whose plugin.yml default is false.
        return op || Bukkit.getServer().getPluginManager().isDefaultPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public void sendMessage(Component message) { see(Server.plain(message)); }

    public void sendActionBar(Component message) { see("action bar: " + Server.plain(message)); }

    public void showTitle(Title title) {
        see("title: " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }

    /**
     * Does nothing here; Bukkit resends the player's inventory to the client.
     */
    public void updateInventory() { }

    /**
     * Does nothing here; Bukkit closes whatever inventory view the player has open.
     */
    public void closeInventory() { }

    @Override
    public boolean teleport(Location to) {
        Bukkit.getServer().print("* " + name + " teleported to " + Server.coords(to));
        return super.teleport(to);
    }

    /** The stand-in's join and leave. */
    public void setOnline(boolean online) { this.online = online; }

    private void see(String text) { Bukkit.getServer().print("[" + name + "] " + text); }
}

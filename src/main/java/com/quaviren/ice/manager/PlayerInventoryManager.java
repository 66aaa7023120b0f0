/*
 * Keeps a snapshot of a player's inventory and puts it back later. save copies the inventory into
 * a map by section and slot under the player's UUID. restore takes that snapshot out, clears the
 * current inventory and fills it from the snapshot. Restores also run for every online player with
 * a snapshot on request, and when such a player joins.
 */
package com.quaviren.ice.manager;

import com.quaviren.ice.util.inventory.InventoryUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerInventoryManager implements Listener {

    // Saved inventories per player, grouped by section and slot
    private final Map<UUID, Map<String, Map<Integer, ItemStack>>> cache = new HashMap<>();

    public void save(Player player) {
        Map<String, Map<Integer, ItemStack>> items = new HashMap<>();
        InventoryUtil.addToMap(player.getInventory(), items);
        cache.put(player.getUniqueId(), items);
    }

    public void restore(Player player) {
        // remove, not get, so each saved snapshot is restored at most once and a second restore
        // call does nothing.
        Map<String, Map<Integer, ItemStack>> items = cache.remove(player.getUniqueId());
        if (items == null) return;
        
        InventoryUtil.clearInventory(player);
        InventoryUtil.fillFromMap(player.getInventory(), items);
        player.updateInventory();
    }

    public boolean hasSaved(UUID uuid) {
        return cache.containsKey(uuid);
    }

    public void restoreAllOnline() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (hasSaved(p.getUniqueId())) {
                restore(p);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (hasSaved(player.getUniqueId())) {
            restore(player);
        }
    }
}

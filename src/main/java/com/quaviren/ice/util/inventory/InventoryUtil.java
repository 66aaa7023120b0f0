package com.quaviren.ice.util.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Snapshots of a player's inventory grouped by section, each keyed by the slot within the section,
 * so every item goes back where it came from.
 */
public class InventoryUtil {

    /**
     * First raw slot and size of each section in Bukkit's player inventory layout: 0-35 storage
     * (hotbar first), 36-39 armour, 40 off-hand.
     */
    private static final Map<String, int[]> SECTIONS = new LinkedHashMap<>();
    static {
        SECTIONS.put("main", new int[] {0, 36});
        SECTIONS.put("armor", new int[] {36, 4});
        SECTIONS.put("offhand", new int[] {40, 1});
    }

    /**
     * Empty slots are left out of the map.
     */
    public static void addToMap(PlayerInventory inventory, Map<String, Map<Integer, ItemStack>> items) {
        for (Map.Entry<String, int[]> section : SECTIONS.entrySet()) {
            Map<Integer, ItemStack> slots = items.computeIfAbsent(section.getKey(), k -> new HashMap<>());
            int first = section.getValue()[0];
            for (int i = 0; i < section.getValue()[1]; i++) {
                ItemStack item = inventory.getItem(first + i);
                if (item != null) slots.put(i, item);
            }
        }
    }

    /**
     * Puts each item back at its slot; slots the map does not name are left as they are.
     */
    public static void fillFromMap(PlayerInventory inventory, Map<String, Map<Integer, ItemStack>> items) {
        for (Map.Entry<String, int[]> section : SECTIONS.entrySet()) {
            Map<Integer, ItemStack> slots = items.get(section.getKey());
            if (slots == null) continue;
            for (Map.Entry<Integer, ItemStack> slot : slots.entrySet()) {
                inventory.setItem(section.getValue()[0] + slot.getKey(), slot.getValue());
            }
        }
    }

    public static void clearInventory(Player player) {
        player.getInventory().clear();
    }
}

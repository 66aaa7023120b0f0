// Stand-in for Bukkit's PlayerInventory: 41 slots laid out as Bukkit's, 0-8 the hotbar, 9-35 the
// rest of the storage, 36-39 armour (boots to helmet) and 40 the off-hand.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[41];
    private int heldSlot;

    public ItemStack getItem(int slot) { return slots[slot]; }

    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    /** Each item goes to the first empty storage slot; what finds none comes back. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = 0;
            while (free < 36 && slots[free] != null) free++;
            if (free < 36) slots[free] = items[i];
            else left.put(i, items[i]);
        }
        return left;
    }

    public void clear() { java.util.Arrays.fill(slots, null); }

    public int getSize() { return slots.length; }

    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) { heldSlot = slot; }
}

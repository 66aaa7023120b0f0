// Stand-in for Bukkit's ItemMeta: display name, lore and the unbreakable flag.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore = new ArrayList<>();
    private boolean unbreakable;

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    /**
     * Null throws here, where Paper's lore(null) removes the lore.
     */
    public void lore(List<Component> lines) { lore = new ArrayList<>(lines); }
    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = new ArrayList<>(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

// Stand-in for Bukkit's Firework: a rocket that carries its firework meta.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {
    private FireworkMeta meta = new FireworkMeta();

    public Firework(Location location) { super(EntityType.FIREWORK, location); }

    public FireworkMeta getFireworkMeta() { return meta.clone(); }

    public void setFireworkMeta(FireworkMeta meta) { this.meta = meta.clone(); }
}

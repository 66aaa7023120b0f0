// Stand-in for Bukkit's Block: one coordinate of a world, read live from it.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public Material getType() { return world.getType(x, y, z); }

    /** Air and fluids let an entity through; every other block is solid. */
    public boolean isPassable() {
        Material type = getType();
        return type == Material.AIR || type == Material.WATER || type == Material.BUBBLE_COLUMN;
    }

    public Location getLocation() { return new Location(world, x, y, z); }
}

// Stand-in for Bukkit's World: blocks per coordinate (AIR where none was set) and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;

public class World {
    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /**
     * Only boats and fireworks spawn here, and each spawn prints a line; Bukkit spawns other types
     * too.
     */
    public Entity spawnEntity(Location loc, EntityType type) {
        Entity entity = switch (type) {
            case BOAT -> new Boat(loc);
            case FIREWORK -> new Firework(loc);
            default -> throw new IllegalArgumentException("The stand-in cannot spawn " + type);
        };
        entities.add(entity);
        Bukkit.getServer().print("* " + type + " " + entity.getEntityId() + " spawned at " + Server.coords(loc));
        return entity;
    }

    /**
     * Tests each entity's position point; Bukkit tests bounding boxes, which can catch more.
     */
    public List<Entity> getNearbyEntities(Location loc, double dx, double dy, double dz) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - loc.getX()) <= dx && Math.abs(l.getY() - loc.getY()) <= dy
                    && Math.abs(l.getZ() - loc.getZ()) <= dz) near.add(e);
        }
        return near;
    }

    // What the stand-in's console and entities use.

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(x + "," + y + "," + z);
        else blocks.put(x + "," + y + "," + z, type);
    }

    public void addEntity(Entity entity) { entities.add(entity); }

    public void removeEntity(Entity entity) { entities.remove(entity); }
}

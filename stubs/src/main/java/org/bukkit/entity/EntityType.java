// Stand-in for Bukkit's EntityType: the kinds of entity the stand-in knows.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, BOAT, FIREWORK
}

// Stand-in for Bukkit's Material: the blocks and items the plugin and the console use.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, SAND, OAK_PLANKS, ICE, PACKED_ICE, BLUE_ICE, WATER, BUBBLE_COLUMN,
    SOUL_SAND, MAGMA_BLOCK, BLAZE_ROD, COMPASS, DIAMOND, DIAMOND_SWORD, DIAMOND_HELMET, SHIELD, BREAD,
    OAK_BOAT, FIREWORK_ROCKET
}

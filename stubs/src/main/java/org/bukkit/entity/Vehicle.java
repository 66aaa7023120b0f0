// Stand-in for Bukkit's Vehicle: an entity that others ride.
package org.bukkit.entity;

import org.bukkit.Location;

public class Vehicle extends Entity {
    protected Vehicle(EntityType type, Location location) { super(type, location); }
}

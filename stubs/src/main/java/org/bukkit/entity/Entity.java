// Stand-in for Bukkit's Entity: location, velocity and passengers. Teleporting a rider takes it off
// its vehicle; teleporting a vehicle carries its passengers along.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final int id;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private boolean valid = true;

    protected Entity(EntityType type, Location location) {
        this.id = Bukkit.getServer().nextEntityId();
        this.type = type;
        this.location = location.clone();
    }

    public int getEntityId() { return id; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    public Entity getVehicle() { return vehicle; }
    public boolean isValid() { return valid; }

    /**
     * Here teleport always returns true and moves passengers along; CraftBukkit returns false for
     * an entity carrying passengers or already removed.
     */
    public boolean teleport(Location to) {
        if (vehicle != null) vehicle.removePassenger(this);
        moveTo(to);
        return true;
    }

    public boolean addPassenger(Entity passenger) {
        if (!valid || passenger.vehicle == this) return false;
        if (passenger.vehicle != null) passenger.vehicle.removePassenger(passenger);
        passengers.add(passenger);
        passenger.vehicle = this;
        passenger.follow(location);
        return true;
    }

    public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) return false;
        passenger.vehicle = null;
        return true;
    }

    public void remove() {
        if (!valid) return;
        valid = false;
        for (Entity passenger : getPassengers()) removePassenger(passenger);
        if (vehicle != null) vehicle.removePassenger(this);
        getWorld().removeEntity(this);
        // Unlike Bukkit, removing an entity also prints a line to the server output.
        Bukkit.getServer().print("* " + type + " " + id + " removed");
    }

    /** The stand-in's move: this entity goes there and its passengers ride along. */
    public void moveTo(Location to) {
        location = to.clone();
        for (Entity passenger : passengers) passenger.follow(to);
    }

    /** A passenger sits where its vehicle is and keeps its own facing. */
    private void follow(Location seat) {
        Location at = seat.clone();
        at.setYaw(location.getYaw());
        at.setPitch(location.getPitch());
        moveTo(at);
    }
}

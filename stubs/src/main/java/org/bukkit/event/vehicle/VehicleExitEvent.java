// Stand-in for Bukkit's VehicleExitEvent.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit, this extends Event rather than VehicleEvent, and the exited entity is any Entity,
 * not LivingEntity.
 */
public class VehicleExitEvent extends Event implements Cancellable {
    private final Vehicle vehicle;
    private final Entity exited;
    private boolean cancelled;

    public VehicleExitEvent(Vehicle vehicle, Entity exited) { this.vehicle = vehicle; this.exited = exited; }

    public Vehicle getVehicle() { return vehicle; }
    public Entity getExited() { return exited; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

// Stand-in for Bukkit's VehicleDamageEvent.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class VehicleDamageEvent extends Event implements Cancellable {
    private final Vehicle vehicle;
    private boolean cancelled;

    /**
     * No attacker or damage amount, unlike Bukkit's.
     */
    public VehicleDamageEvent(Vehicle vehicle) { this.vehicle = vehicle; }

    public Vehicle getVehicle() { return vehicle; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

// Stand-in for Bukkit's VehicleMoveEvent: fired after a vehicle moved with its riders.
package org.bukkit.event.vehicle;

import org.bukkit.Location;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;

public class VehicleMoveEvent extends Event {
    private final Vehicle vehicle;
    private final Location to;

    public VehicleMoveEvent(Vehicle vehicle, Location to) {
        this.vehicle = vehicle;
        this.to = to;
    }

    public Vehicle getVehicle() { return vehicle; }
    public Location getTo() { return to.clone(); }
}

/*
 * Keeps players in an active session in their assigned boats and unharmed, cancelling damage to
 * boats carrying a session player and to session players themselves. It also stops anyone but the
 * assigned rider from boarding a session boat, found by scanning online players' sessions. When a
 * session player leaves a boat outside the track region and out of water, they are respawned at
 * their last checkpoint or the track start. Otherwise they are put back into the same boat one
 * tick later.
 */
package com.quaviren.ice.listeners;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.model.Session;
import com.quaviren.ice.util.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.util.Vector;

public class VehicleListener implements Listener {
    private final QuavirenIce plugin;

    public VehicleListener(QuavirenIce plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onVehicleDamage(VehicleDamageEvent event) {
        if (!(event.getVehicle() instanceof Boat)) return;
        // If there is any player in this boat and they are in a session, prevent damage
        for (Entity passenger : event.getVehicle().getPassengers()) {
            // One session player among the passengers is enough to protect the whole boat.
            if (passenger instanceof Player p && plugin.getSessionManager().isInSession(p)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onVehicleExit(VehicleExitEvent event) {
        if (!(event.getVehicle() instanceof Boat)) return;
        if (!(event.getExited() instanceof Player player)) return;
        
        if (plugin.getSessionManager().isInSession(player)) {
            Session session = plugin.getSessionManager().getSession(player);
            if (session == null) return;
            
            // Check if inside region
            boolean onTrack = session.getTrack().isInRegion(player.getLocation());
            
            // Only the block at the player's feet is checked; water or a bubble column both count
            // as being in water.
            boolean inWater = player.getLocation().getBlock().getType() == Material.WATER || 
                              player.getLocation().getBlock().getType() == Material.BUBBLE_COLUMN;

            // Leaving the boat on dry ground outside the track region triggers a respawn; leaving
            // inside the region or into water leads to remounting instead.
            if (!onTrack && !inWater) {
                // Respawn at the last checkpoint, or at the start if none was reached
                Location respawn = session.getTrack().getStartLocation();
                // -1 means no checkpoint has been reached; any other value indexes the track's
                // checkpoint list.
                int currentIdx = session.getLastCheckpointIndex(player.getUniqueId());
                if (currentIdx != -1) {
                    respawn = session.getTrack().getCheckpoints().get(currentIdx);
                }
                ChatUtil.sendError(player, plugin.getConfigManager().getMessage("error_exit_boat"));
                session.respawnPlayer(player, respawn);
            } else {
                // Forcefully reattach player to the vehicle one tick later
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (player.isOnline() && plugin.getSessionManager().isInSession(player)) {
                         Vehicle vehicle = event.getVehicle();
                         if (vehicle.isValid()) {
                             // Clears any motion left from dismounting before the player is put
                             // back into the boat.
                             player.setVelocity(new Vector(0, 0, 0));
                             vehicle.addPassenger(player);
                         }
                    }
                }, 1L);
            }
        }
    }
    
    @EventHandler
    public void onVehicleEnter(VehicleEnterEvent event) {
        if (!(event.getVehicle() instanceof Boat boat)) return;
        
        // Find if any player has this exact boat
        Player assignedPlayer = null;
        // Linear scan of online players; the first whose session boat equals this one is taken as
        // its owner, and boats owned by no session are unrestricted.
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            Session s = plugin.getSessionManager().getSession(onlinePlayer);
            if (s != null && boat.equals(s.getBoat(onlinePlayer))) {
                assignedPlayer = onlinePlayer;
                break;
            }
        }
        
        // Cancels entry by any entity other than the owner, including non-player entities; the
        // owner and anyone entering an unowned boat are let in.
        if (assignedPlayer != null && !event.getEntered().equals(assignedPlayer)) {
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        // Every damage cause is cancelled for session players, not only damage inside a boat.
        if (event.getEntity() instanceof Player p) {
            if (plugin.getSessionManager().isInSession(p)) {
                event.setCancelled(true);
            }
        }
    }
}

/*
 * Hands a session player's moves, disconnects and checkpoint-compass clicks to their session. A
 * move on foot comes as a PlayerMoveEvent; a rider's comes only as the vehicle's VehicleMoveEvent,
 * so each player passenger's session is told there. While the session locks movement (a duel's
 * countdown) a move on foot is held where it was, with the new facing kept.
 */
package com.quaviren.ice.listeners;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.model.Session;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;

public class PlayerListener implements Listener {
    private final QuavirenIce plugin;

    public PlayerListener(QuavirenIce plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Session session = plugin.getSessionManager().getSession(player);
        if (session == null) return;

        if (session.isMovementLocked(player)) {
            Location held = event.getFrom();
            held.setYaw(event.getTo().getYaw());
            held.setPitch(event.getTo().getPitch());
            event.setTo(held);
        }
        session.handleMove(player);
    }

    @EventHandler
    public void onVehicleMove(VehicleMoveEvent event) {
        for (Entity passenger : event.getVehicle().getPassengers()) {
            if (!(passenger instanceof Player player)) continue;
            Session session = plugin.getSessionManager().getSession(player);
            if (session != null) session.handleMove(player);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Session session = plugin.getSessionManager().getSession(event.getPlayer());
        if (session != null) session.handleQuit(event.getPlayer());
    }

    /**
     * The compass is the only item a racer holds, so its type is enough to know it.
     */
    @EventHandler
    public void onCompassUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getItem() == null || event.getItem().getType() != Material.COMPASS) return;
        Player player = event.getPlayer();
        Session session = plugin.getSessionManager().getSession(player);
        if (session == null || !session.isActive()) return;

        event.setCancelled(true);
        // -1 means no checkpoint has been reached yet, which sends the player to the start.
        int index = session.getLastCheckpointIndex(player.getUniqueId());
        List<Location> checkpoints = session.getTrack().getCheckpoints();
        session.respawnPlayer(player, index != -1 ? checkpoints.get(index) : session.getTrack().getStartLocation());
    }
}

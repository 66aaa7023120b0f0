/*
 * Carries out the admin's track editing in the world: while an admin scans a path, every move on
 * foot or riding adds the track block under them to the scanned track; and for an admin with a track
 * selected, left and right clicks on a block with the Blaze Rod wand set the two corners of a
 * cuboid, which is then added to or removed from the track according to the wand mode.
 */
package com.quaviren.ice.listeners;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.manager.TrackManager;
import com.quaviren.ice.model.Track;
import com.quaviren.ice.util.ChatUtil;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;

public class TrackScannerListener implements Listener {
    private final QuavirenIce plugin;

    public TrackScannerListener(QuavirenIce plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        scan(event.getPlayer(), event.getTo());
    }

    @EventHandler
    public void onVehicleMove(VehicleMoveEvent event) {
        for (Entity passenger : event.getVehicle().getPassengers()) {
            if (passenger instanceof Player player) scan(player, event.getTo());
        }
    }

    /**
     * Water and bubble columns are met at the feet, where a boat floats; ice and the other track
     * blocks lie one below.
     */
    private void scan(Player player, Location to) {
        TrackManager trackManager = plugin.getTrackManager();
        if (!trackManager.isScanning(player.getUniqueId())) return;
        Track track = trackManager.getTrack(trackManager.getScanningTrack(player.getUniqueId()));
        if (track == null) return;

        Block block = to.getBlock();
        if (!TrackManager.TRACK_TYPES.contains(block.getType())) {
            block = to.getWorld().getBlockAt(to.getBlockX(), to.getBlockY() - 1, to.getBlockZ());
        }
        if (TrackManager.TRACK_TYPES.contains(block.getType())) {
            track.addBlock(block.getLocation());
        }
    }

    @EventHandler
    public void onWandClick(PlayerInteractEvent event) {
        if (event.getItem() == null || event.getItem().getType() != Material.BLAZE_ROD) return;
        if (event.getClickedBlock() == null) return;
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        TrackManager trackManager = plugin.getTrackManager();
        String editing = trackManager.getEditingTrack(uuid);
        if (editing == null) return;

        // The wand only marks corners: the clicked block is neither broken nor used.
        event.setCancelled(true);
        Location pos = event.getClickedBlock().getLocation();
        String where = pos.getBlockX() + ", " + pos.getBlockY() + ", " + pos.getBlockZ();
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            trackManager.setWandPos1(uuid, pos);
            ChatUtil.sendSuccess(player, "Position 1 set to &b" + where + "&a.");
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            trackManager.setWandPos2(uuid, pos);
            ChatUtil.sendSuccess(player, "Position 2 set to &b" + where + "&a.");
        }

        if (trackManager.getWandPos1(uuid) == null || trackManager.getWandPos2(uuid) == null) return;
        Track track = trackManager.getTrack(editing);
        if (track == null) return;
        if (trackManager.getWandMode(uuid) == TrackManager.WandMode.ADD) {
            trackManager.scanWandSelection(player, track);
        } else {
            trackManager.deleteWandSelection(player, track);
        }
    }
}

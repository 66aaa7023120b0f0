/*
 * Base for one race session. It holds the track, a start timestamp, each player's last reached
 * checkpoint and the active flag that subclasses and scheduled tasks check before doing work.
 * Subclasses supply membership, boat storage and move and quit handling. respawnPlayer uses
 * getBoat and setBoat to put a boat at a standable spot near a location, and marks the player as
 * respawning for three ticks so handleMove skips them meanwhile. startHUD runs a repeating
 * action-bar display until the player leaves or the session ends.
 */
package com.quaviren.ice.model;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.util.ChatUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Boat;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public abstract class Session {
    protected final Track track;
    /**
     * Set at construction and reset only through resetStartTimestamp. Race times, the HUD timer
     * and the boat grace all measure from it.
     */
    protected long startTimestamp;
    /**
     * A missing entry reads as -1, meaning no checkpoint has been reached yet.
     */
    protected final Map<UUID, Integer> lastCheckpointIndex;
    protected boolean active = true;

    public Session(Track track) {
        this.track = track;
        this.startTimestamp = System.currentTimeMillis();
        this.lastCheckpointIndex = new HashMap<>();
    }

    public Track getTrack() { return track; }
    public boolean isActive() { return active; }

    public abstract void end();
    public abstract boolean isPlayerIn(Player player);
    public abstract void handleMove(Player player);
    public abstract void handleQuit(Player player);
    public abstract Boat getBoat(Player player);
    public abstract void setBoat(Player player, Boat boat);
    /**
     * Defaults to unlocked, and subclasses override it.
     */
    public boolean isMovementLocked(Player player) { return false; }

    protected void resetStartTimestamp() {
        this.startTimestamp = System.currentTimeMillis();
    }

    /**
     * The delayed task in respawnPlayer always removes the entry, even when the player is offline
     * or the session has ended.
     */
    protected final Set<UUID> respawningPlayers = new HashSet<>();

    public void respawnPlayer(Player player, Location respawnLocation) {
        UUID uuid = player.getUniqueId();
        respawningPlayers.add(uuid);
        
        World world = respawnLocation.getWorld();
        int cx = respawnLocation.getBlockX();
        int cz = respawnLocation.getBlockZ();
        
        // Start looking at the checkpoint's Y level, scanning up
        int startY = respawnLocation.getBlockY();
        // Used when the 11 levels from startY to startY + 10 hold no solid block with a passable
        // one above it.
        int safeY = startY + 1; // safe fallback
        
        // Scan up to 10 blocks to find a suited headroom
        for (int y = startY; y <= startY + 10; y++) {
            Block below = world.getBlockAt(cx, y, cz);
            Block above = world.getBlockAt(cx, y + 1, cz);
            
            // If block under is solid and block above is passable
            if (!below.isPassable() && above.isPassable()) {
                safeY = y + 1;
                break;
            }
        }

        // Centres on the block column and keeps the original yaw and pitch.
        Location safeRespawn = new Location(world, cx + 0.5, safeY, cz + 0.5, respawnLocation.getYaw(), respawnLocation.getPitch());
        
        Boat b = getBoat(player);
        if (b == null || !b.isValid()) {
            b = (Boat) world.spawnEntity(safeRespawn, EntityType.BOAT);
            setBoat(player, b);
        } else {
            // The passenger is taken off before the existing boat moves to the respawn spot.
            b.removePassenger(player);
            b.teleport(safeRespawn);
        }
        
        // Teleport player first
        player.teleport(safeRespawn);
        
        final Boat finalBoat = b;
        QuavirenIce plugin = QuavirenIce.getInstance();
        
        // Put the player back into the boat a few ticks later
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline() && finalBoat.isValid() && active) {
                finalBoat.teleport(player.getLocation());
                finalBoat.addPassenger(player);
            }
            respawningPlayers.remove(uuid);
        }, 3L);
    }

    public boolean isRespawning(Player player) {
        return respawningPlayers.contains(player.getUniqueId());
    }

    public int getLastCheckpointIndex(UUID uuid) {
        return lastCheckpointIndex.getOrDefault(uuid, -1);
    }

    public void setLastCheckpointIndex(UUID uuid, int index) {
        lastCheckpointIndex.put(uuid, index);
    }

    /**
     * Runs every 2 ticks, ten times a second, so the distance per run times 10 gives blocks per
     * second; 0.8 blocks between runs shows as 8.0. A jump over 5 blocks, or a change of world,
     * counts as 0. When the task stops it clears the action bar.
     */
    protected void startHUD(Player player, QuavirenIce plugin) {
        if (!plugin.getConfig().getBoolean("settings.hud.enabled")) return;
        new BukkitRunnable() {
            private Location lastLoc = player.getLocation();
            @Override
            public void run() {
                if (!player.isOnline() || !isPlayerIn(player) || !active) {
                    player.sendActionBar(ChatUtil.format(""));
                    cancel();
                    return;
                }
                Location currentLoc = player.getLocation();
                double dist = 0;
                if (currentLoc.getWorld().equals(lastLoc.getWorld())) {
                    dist = currentLoc.distance(lastLoc);
                }
                if (dist > 5.0) dist = 0;
                double speed = dist * 10.0; 
                lastLoc = currentLoc;
                String format = plugin.getConfig().getString("settings.hud.format");
                long elapsed = System.currentTimeMillis() - startTimestamp;
                String timeStr = formatTime(elapsed);
                String facing = getFacing(player.getLocation().getYaw());
                String message = format.replace("%speed%", String.format("%.1f", speed))
                                     .replace("%facing%", facing)
                                     .replace("%time%", timeStr);
                player.sendActionBar(ChatUtil.format(message));
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Shows minutes, seconds and tenths. For example, 125340 ms gives 2 minutes, 5 seconds and 3
     * tenths, which is "02:05.3".
     */
    private String formatTime(long ms) {
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        seconds %= 60;
        long millis = (ms % 1000) / 100;
        return String.format("%02d:%02d.%d", minutes, seconds, millis);
    }

    private String getFacing(float yaw) {
        // Maps any yaw into 0 to 360 before choosing a direction, so -90 becomes 270, which is
        // East.
        yaw = (yaw % 360 + 360) % 360;
        if (yaw >= 315 || yaw < 45) return "South";
        if (yaw >= 45 && yaw < 135) return "West";
        if (yaw >= 135 && yaw < 225) return "North";
        return "East";
    }
}

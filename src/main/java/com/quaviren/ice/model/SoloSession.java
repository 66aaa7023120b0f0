/*
 * Runs a single-player time trial with no countdown, so startHUD and the timer run from
 * construction. start swaps the inventory out, teleports the player to the track start, gives the
 * checkpoint item, and spawns and then mounts a boat on two 5-tick delays. handleMove follows the
 * same sequence as the duel: boat enforcement after one second, checkpoint advance, a respawn on
 * leaving the region, and a finish once the last checkpoint is held. Finishing records the time,
 * marks the session inactive and calls end 60 ticks later. end removes the boat, restores the
 * inventory and lobby position for an online player, and unregisters the player.
 */
package com.quaviren.ice.model;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.manager.TrackManager;
import com.quaviren.ice.util.ChatUtil;
import com.quaviren.ice.util.FireworkUtil;
import com.quaviren.ice.util.inventory.InventoryUtil;

import java.util.List;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class SoloSession extends Session {
    private final QuavirenIce plugin;
    private final Player player;
    /**
     * The player's boat. It is replaced by the delayed spawn and by setBoat, and removeBoat sets
     * it to null.
     */
    private Boat boat;

    public SoloSession(QuavirenIce plugin, Player player, Track track) {
        super(track);
        this.plugin = plugin;
        this.player = player;
    }

    public void start() {
        player.closeInventory();
        plugin.getPlayerInventoryManager().save(player);
        InventoryUtil.clearInventory(player);
        
        player.teleport(track.getStartLocation());
        player.getInventory().setItem(8, TrackManager.getCheckpointItem());
        
        // Clears any leftover boat before the new one is scheduled.
        removeBoat(player);
        
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            // The boat spawns at the track start rather than where the player stands. The mount
            // task then moves it to the player.
            boat = (Boat) player.getWorld().spawnEntity(track.getStartLocation(), EntityType.BOAT);
            
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (boat != null && boat.isValid() && player.isOnline()) {
                    boat.teleport(player.getLocation());
                    boat.addPassenger(player);
                }
            }, 5L);
            
            plugin.getLogger().info("Spawned boat for " + player.getName() + " in solo session.");
        }, 5L);
        
        startHUD(player, plugin);
        ChatUtil.sendSuccess(player, plugin.getConfigManager().getMessage("info_solo_started"));
    }

    @Override
    public void end() {
        // active is cleared first so the HUD task stops. When the player is offline, only the boat
        // removal and unregistration take effect.
        this.active = false;
        removeBoat(player);
        if (player.isOnline()) {
            plugin.getPlayerInventoryManager().restore(player);
            Location lobby = plugin.getConfigManager().getLobby();
            if (lobby != null) {
                player.teleport(lobby);
            }
        }
        plugin.getSessionManager().removeSession(player.getUniqueId());
    }

    @Override
    public boolean isPlayerIn(Player player) {
        return this.player.getUniqueId().equals(player.getUniqueId());
    }

    @Override
    public Boat getBoat(Player p) {
        if (isPlayerIn(p)) return boat;
        return null;
    }

    @Override
    public void setBoat(Player p, Boat newBoat) {
        if (isPlayerIn(p)) this.boat = newBoat;
    }

    @Override
    public void handleMove(Player player) {
        if (!isPlayerIn(player) || !active) return;
        
        // Skip checks if player is currently being respawned (teleported)
        if (isRespawning(player)) return;

        // The one-second grace counts from construction, because this session never resets
        // startTimestamp.
        if (System.currentTimeMillis() - startTimestamp > 1000) {
            Boat b = getBoat(player);
            if (b == null || !b.isValid()) {
                b = (Boat) player.getWorld().spawnEntity(player.getLocation(), EntityType.BOAT);
                setBoat(player, b);
                b.addPassenger(player);
            } else if (player.getVehicle() == null || !player.getVehicle().equals(b)) {
                b.teleport(player.getLocation());
                b.addPassenger(player);
            }
        }

        Location playerLoc = player.getLocation();
        List<Location> checkpoints = track.getCheckpoints();
        
        int currentCheckpoint = getLastCheckpointIndex(player.getUniqueId());
        // Same forward scan as the duel: the first unreached checkpoint within 4 blocks is taken,
        // and earlier ones may be skipped.
        for (int i = currentCheckpoint + 1; i < checkpoints.size(); i++) {
            if (playerLoc.distance(checkpoints.get(i)) <= 4.0) {
                setLastCheckpointIndex(player.getUniqueId(), i);
                player.sendMessage(ChatUtil.format(plugin.getConfigManager().getMessage("checkpoint_reached")));
                break;
            }
        }
        
        // Respawns at the last reached checkpoint, or at the start when the index is still -1.
        if (!track.isInRegion(playerLoc)) {
            Location respawn = track.getStartLocation();
            int currentIdx = getLastCheckpointIndex(player.getUniqueId());
            if (currentIdx != -1) {
                respawn = checkpoints.get(currentIdx);
                ChatUtil.sendError(player, plugin.getConfigManager().getMessage("error_left_track"));
            } else {
                ChatUtil.sendError(player, plugin.getConfigManager().getMessage("error_left_track_start"));
            }
            respawnPlayer(player, respawn); 
            return;
        }

        // The finish only counts once the last checkpoint has been reached (-1 on a track without
        // checkpoints).
        if (track.isFinished(playerLoc) && getLastCheckpointIndex(player.getUniqueId()) == checkpoints.size() - 1) {
            long time = System.currentTimeMillis() - startTimestamp;
            // When the HUD format is set, the time is shown as mm:ss.t, for example 83456 ms as
            // "01:23.4". When it is unset, the raw form "83456ms" is used.
            String timeStr = plugin.getConfig().getString("settings.hud.format") != null ? 
                    String.format("%02d:%02d.%d", (time / 60000), (time / 1000) % 60, (time % 1000) / 100) : time + "ms";

            player.showTitle(Title.title(ChatUtil.format("&aFinished!"), ChatUtil.format("&7Time: &b" + timeStr)));
            ChatUtil.sendSuccess(player, plugin.getConfigManager().getMessage("info_finished")
                    .replace("%time%", timeStr));
            
            track.setBestTime(player.getUniqueId(), time);
            if (plugin.getLeaderboardExpansion() != null) plugin.getLeaderboardExpansion().invalidateCache(track.getName());
            
            // Firework Celebration
            FireworkUtil.launchCelebration(track.getFinishLocation(), 8);

            // Going inactive at once makes later moves return early, and end runs after 60 ticks.
            this.active = false;
            Bukkit.getScheduler().runTaskLater(plugin, this::end, 60L);
        }
    }

    @Override
    public void handleQuit(Player player) {
        // Ends the session right away, whatever state it is in.
        end();
    }

    /**
     * Removes the tracked boat and any Boat the player is riding. Other vehicle types are left
     * alone.
     */
    private void removeBoat(Player player) {
        if (boat != null) { boat.remove(); boat = null; }
        Entity vehicle = player.getVehicle();
        if (vehicle instanceof Boat) { vehicle.remove(); }
    }
}

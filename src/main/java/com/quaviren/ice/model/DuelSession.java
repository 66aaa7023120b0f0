/*
 * Runs a two-player boat race on one track. start places the players on either side of the start
 * location, swaps their inventories out, and spawns and mounts their boats on delayed tasks. A
 * per-tick lock pins both players while countdownActive holds, and a once-per-second countdown
 * clears that flag and resets the start time at GO. handleMove then keeps each player in a boat,
 * advances checkpoints, respawns anyone outside the track region, and lets the first qualifying
 * finisher win. win marks the session inactive at once and runs cleanup three seconds later, while
 * end and a forfeit quit run cleanup directly.
 */
package com.quaviren.ice.model;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.manager.TrackManager;
import com.quaviren.ice.util.ChatUtil;
import com.quaviren.ice.util.FireworkUtil;
import com.quaviren.ice.util.inventory.InventoryUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DuelSession extends Session {
    private final QuavirenIce plugin;
    private final Player playerA;
    private final Player playerB;
    /**
     * Boats keyed by player UUID. Entries come from the delayed spawn in preparePlayer, or through
     * setBoat from handleMove and respawnPlayer, and cleanup empties the map.
     */
    private final Map<UUID, Boat> boats;
    /**
     * Filled by preparePlayer with a copy of the spawn, and read by keepAtStart on every lock
     * tick.
     */
    private final Map<UUID, Location> spawnLocations; // Starting spot of each player
    /**
     * Stays true from construction until GO. While it holds, isMovementLocked reports true for
     * both players and handleMove only pins them in place.
     */
    private boolean countdownActive = true;

    public DuelSession(QuavirenIce plugin, Track track, Player playerA, Player playerB) {
        super(track);
        this.plugin = plugin;
        this.playerA = playerA;
        this.playerB = playerB;
        this.boats = new HashMap<>();
        this.spawnLocations = new HashMap<>();
    }

    public void start() {
        Location baseStart = track.getStartLocation();
        float yaw = baseStart.getYaw();
        
        // Calculate vector to side of start line
        double yawRad = Math.toRadians(yaw);
        // Horizontal 0.8-block offset perpendicular to the start yaw. At yaw 0 it is (-0.8, 0, 0),
        // so the two spawns sit 1.6 blocks apart across the facing direction.
        Vector right = new Vector(-Math.cos(yawRad), 0, -Math.sin(yawRad)).multiply(0.8);
        
        // Location.add and subtract change the object they are called on, so each spawn is built
        // from its own clone.
        Location spawnA = baseStart.clone().add(right);
        Location spawnB = baseStart.clone().subtract(right);

        // Prepare players
        preparePlayer(playerA, spawnA);
        preparePlayer(playerB, spawnB);

        // Start countdown movement lock
        startCountdownLock();

        // Runs once per second: at 0, 20, 40 ticks it shows 3, 2, 1, and at tick 60 it shows GO
        // and then cancels. A session that ends during the countdown cancels it at once.
        new BukkitRunnable() {
            int count = 3;
            @Override
            public void run() {
                if (!active) {
                    cancel();
                    return;
                }
                if (count > 0) {
                    Title title = Title.title(ChatUtil.format("&e" + count), ChatUtil.format("&7Get ready!"));
                    playerA.showTitle(title);
                    playerB.showTitle(title);
                    count--;
                } else {
                    Title title = Title.title(ChatUtil.format("&a&lGO!"), ChatUtil.format("&7Race to the finish!"));
                    playerA.showTitle(title);
                    playerB.showTitle(title);
                    // Once this is cleared, the lock task cancels itself on its next tick and
                    // handleMove stops pinning the players.
                    countdownActive = false;
                    // Both the race time and the one-second boat grace in handleMove count from
                    // this moment, not from construction.
                    resetStartTimestamp(); // Timer starts NOW
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // The HUDs start during the countdown, so their timer counts from construction until GO
        // resets startTimestamp.
        startHUD(playerA, plugin);
        startHUD(playerB, plugin);
    }

    /**
     * The inventory is saved before it is cleared, so cleanup can restore it later. The boat
     * appears 5 ticks after the teleport and the mount happens 5 ticks after that. The session is
     * registered right away, before any boat exists.
     */
    private void preparePlayer(Player player, Location spawn) {
        removeBoat(player);
        spawnLocations.put(player.getUniqueId(), spawn.clone());
        
        player.closeInventory();
        plugin.getPlayerInventoryManager().save(player);
        InventoryUtil.clearInventory(player);
        
        player.teleport(spawn);
        player.getInventory().setItem(8, TrackManager.getCheckpointItem());
        
        // Spawn the boat a few ticks after the teleport
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The player may log off or the session may end during the delay; then no boat is
            // created.
            if (!player.isOnline() || !active) return;
            Boat boat = (Boat) player.getWorld().spawnEntity(spawn, EntityType.BOAT);
            boats.put(player.getUniqueId(), boat);
            
            // Mount the player a few ticks later
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The boat may have been removed by cleanup during the 5-tick delay, so it must
                // still be valid here.
                if (player.isOnline() && boat.isValid()) {
                    boat.teleport(player.getLocation());
                    boat.addPassenger(player);
                }
            }, 5L);
            
            plugin.getLogger().info("Spawned boat for " + player.getName() + " in duel.");
        }, 5L);

        plugin.getSessionManager().addSession(player.getUniqueId(), this);
    }

    /**
     * Runs every tick and cancels on the first tick where the session is inactive or the countdown
     * has ended.
     */
    private void startCountdownLock() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!active || !countdownActive) {
                    cancel();
                    return;
                }
                keepAtStart(playerA);
                keepAtStart(playerB);
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Stops and returns the boat to the spawn and remounts the player. A player not riding
     * anything is teleported to the spawn instead. Nothing happens for an offline player or one
     * without a recorded spawn.
     */
    private void keepAtStart(Player player) {
        if (!player.isOnline()) return;
        Location spawn = spawnLocations.get(player.getUniqueId());
        if (spawn == null) return;

        Boat boat = boats.get(player.getUniqueId());
        if (boat != null && boat.isValid()) {
            boat.setVelocity(new Vector(0, 0, 0));
            boat.teleport(spawn);
            if (!boat.getPassengers().contains(player)) {
                boat.addPassenger(player);
            }
        }

        if (player.getVehicle() == null) {
             player.teleport(spawn);
        }
        player.setVelocity(new Vector(0, 0, 0));
    }

    /**
     * Removes whatever vehicle the player rides, of any type, and then the boat tracked for that
     * player.
     */
    private void removeBoat(Player player) {
        Entity vehicle = player.getVehicle();
        if (vehicle != null) {
            vehicle.remove();
        }
        Boat b = boats.remove(player.getUniqueId());
        if (b != null) {
            b.remove();
        }
    }

    @Override
    public void end() {
        cleanup();
    }

    /**
     * Clearing active first makes the countdown, lock, HUD and delayed-spawn tasks stop on their
     * next run. Inventory restore and the lobby teleport apply only to participants Bukkit still
     * finds online, but both UUIDs are always unregistered.
     */
    private void cleanup() {
        this.active = false;
        for (Boat boat : boats.values()) {
            if (boat != null) boat.remove();
        }
        boats.clear();
        
        for (Player participant : Arrays.asList(playerA, playerB)) {
            UUID uuid = participant.getUniqueId();
            Player onlinePlayer = Bukkit.getPlayer(uuid);
            if (onlinePlayer != null) {
                plugin.getPlayerInventoryManager().restore(onlinePlayer);
                Location lobby = plugin.getConfigManager().getLobby();
                if (lobby != null) onlinePlayer.teleport(lobby);
            }
            plugin.getSessionManager().removeSession(uuid);
        }
    }

    @Override
    public boolean isPlayerIn(Player player) {
        // Compares UUIDs rather than Player objects.
        return player.getUniqueId().equals(playerA.getUniqueId()) || 
               player.getUniqueId().equals(playerB.getUniqueId());
    }

    @Override
    public Boat getBoat(Player p) {
        if (isPlayerIn(p)) return boats.get(p.getUniqueId());
        return null;
    }

    @Override
    public void setBoat(Player p, Boat newBoat) {
        if (isPlayerIn(p)) {
            // A null boat drops the mapping. Calls for players outside the duel are ignored.
            if (newBoat == null) boats.remove(p.getUniqueId());
            else boats.put(p.getUniqueId(), newBoat);
        }
    }

    @Override
    public boolean isMovementLocked(Player player) {
        return countdownActive && isPlayerIn(player);
    }

    @Override
    public void handleMove(Player player) {
        // After win or cleanup clears active, later moves are ignored, so a second finisher cannot
        // also win.
        if (!isPlayerIn(player) || !active) return;
        if (countdownActive) {
            keepAtStart(player);
            return;
        }
        
        // Skip checks if player is currently being respawned (teleported)
        if (isRespawning(player)) return;

        // 1-second grace period before the boat is enforced
        if (System.currentTimeMillis() - startTimestamp > 1000) {
            // If the boat is missing or invalid, a new one spawns at the player. Otherwise a
            // player not riding their boat has it brought over and is remounted.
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
        // Scans forward from the next unreached checkpoint, and checkpoints may be skipped. With
        // last index 1 and the player within 4 blocks of checkpoint 3 but not 2, the index becomes
        // 3. Only one checkpoint is taken per move.
        for (int i = currentCheckpoint + 1; i < checkpoints.size(); i++) {
            if (playerLoc.distance(checkpoints.get(i)) <= 4.0) {
                setLastCheckpointIndex(player.getUniqueId(), i);
                player.sendMessage(ChatUtil.format(plugin.getConfigManager().getMessage("checkpoint_reached")));
                break;
            }
        }

        // A player outside the region goes back to the last reached checkpoint, or to the start if
        // none has been reached, with a different message for each case.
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
            win(player);
        }
    }

    private void win(Player winner) {
        Player loser = winner.getUniqueId().equals(playerA.getUniqueId()) ? playerB : playerA;
        long time = System.currentTimeMillis() - startTimestamp;
        // Minutes, seconds and tenths. For example, 83456 ms gives 1, 83 % 60 = 23 and 456 / 100 =
        // 4, which is "01:23.4".
        String timeStr = String.format("%02d:%02d.%d", (time / 60000), (time / 1000) % 60, (time % 1000) / 100);
        
        winner.showTitle(Title.title(ChatUtil.format("&a&lVICTORY!"), ChatUtil.format("&7Time: &b" + timeStr)));
        loser.showTitle(Title.title(ChatUtil.format("&c&lDEFEAT!"), ChatUtil.format("&7Winner: " + winner.getName())));

        ChatUtil.sendSuccess(winner, plugin.getConfigManager().getMessage("duel_win")
                .replace("%player%", loser.getName()).replace("%time%", timeStr));
        ChatUtil.sendError(loser, plugin.getConfigManager().getMessage("duel_loss")
                .replace("%player%", winner.getName()).replace("%time%", timeStr));

        track.setBestTime(winner.getUniqueId(), time);
        if (plugin.getLeaderboardExpansion() != null) plugin.getLeaderboardExpansion().invalidateCache(track.getName());

        FireworkUtil.launchCelebration(track.getFinishLocation(), 8);

        // Going inactive here blocks further moves and forfeits right away, and cleanup follows 60
        // ticks later.
        this.active = false;
        Bukkit.getScheduler().runTaskLater(plugin, this::cleanup, 60L);
    }

    @Override
    public void handleQuit(Player player) {
        // After a win the delayed cleanup ends the session, so a quit then changes nothing.
        if (!active) return;
        // The remaining participant wins by forfeit, and end runs cleanup at once.
        Player winner = player.getUniqueId().equals(playerA.getUniqueId()) ? playerB : playerA;
        ChatUtil.sendSuccess(winner, "Your opponent left. You win by forfeit!");
        end();
    }
}

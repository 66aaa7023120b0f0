/*
 * Models one race track: a start and finish point, block offsets recorded relative to the start,
 * an ordered checkpoint list and each player's best time keyed by UUID. addBlock stores nothing
 * until a start location exists, and because offsets are relative, moving the start later shifts
 * the whole recorded region with it. isInRegion judges whether a location still counts as on the
 * track in four stages: near the start, near the finish, within a configurable box around any
 * recorded offset, and finally a short lookahead along a nearby boat's velocity. Lower times rank
 * higher on the leaderboard.
 */
package com.quaviren.ice.model;

import com.quaviren.ice.QuavirenIce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class Track {
    private final String name;
    private Location startLocation;
    private Location finishLocation;
    private final Set<Vector> regionBlocks;
    private final List<Location> checkpoints;
    private final Map<UUID, Long> leaderboards;

    public Track(String name) {
        this.name = name;
        this.regionBlocks = new HashSet<>();
        this.checkpoints = new ArrayList<>();
        this.leaderboards = new HashMap<>();
    }

    public String getName() { return name; }
    public Location getStartLocation() { return startLocation; }
    public void setStartLocation(Location startLocation) { this.startLocation = startLocation; }
    public Location getFinishLocation() { return finishLocation; }
    public void setFinishLocation(Location finishLocation) { this.finishLocation = finishLocation; }
    public Set<Vector> getRegionBlocks() { return regionBlocks; }
    
    public void addBlock(Location loc) {
        // Offsets need the start as their reference, so blocks added before a start is set are
        // silently dropped.
        if (startLocation == null) return;
        Vector relative = new Vector(
            loc.getBlockX() - startLocation.getBlockX(),
            loc.getBlockY() - startLocation.getBlockY(),
            loc.getBlockZ() - startLocation.getBlockZ()
        );
        // Stored in a set, so recording the same offset twice adds nothing.
        regionBlocks.add(relative);
    }
    
    public List<Location> getCheckpoints() { return checkpoints; }

    public void addCheckpoint(Location loc) {
        checkpoints.add(loc);
    }

    public void setCheckpoint(int index, Location loc) {
        // Any index outside the list, including a negative one, appends instead: with two
        // checkpoints, setCheckpoint(5, loc) puts loc at index 2.
        if (index >= 0 && index < checkpoints.size()) {
            checkpoints.set(index, loc);
        } else {
            checkpoints.add(loc);
        }
    }

    public Map<UUID, Long> getLeaderboards() { return leaderboards; }

    public void setBestTime(UUID uuid, long time) {
        // Only a strictly smaller time replaces the stored one, so an equal time leaves the entry
        // as it is.
        if (!leaderboards.containsKey(uuid) || time < leaderboards.get(uuid)) {
            leaderboards.put(uuid, time);
        }
    }

    /**
     * Position is a 1-based rank over ascending times: with {A: 30, B: 25}, position 1 removes B
     * and returns its UUID; out-of-range positions return null and remove nothing.
     */
    public UUID removeBestTimeAt(int position) {
        List<Map.Entry<UUID, Long>> sorted = new ArrayList<>(leaderboards.entrySet());
        sorted.sort(Map.Entry.comparingByValue());
        
        if (position < 1 || position > sorted.size()) {
            return null;
        }
        
        UUID uuid = sorted.get(position - 1).getKey();
        leaderboards.remove(uuid);
        return uuid;
    }

    public void clearLeaderboard() {
        leaderboards.clear();
    }

    public boolean isInRegion(Location loc) {
        // Worlds are compared by reference, and a different world is never on this track.
        if (startLocation == null || loc.getWorld() != startLocation.getWorld()) return false;

        // Fixed radii of 12 blocks around the start and 15 around the finish count as on track
        // whatever blocks were recorded.
        if (loc.distance(startLocation) <= 12) return true;
        if (finishLocation != null && loc.distance(finishLocation) <= 15) return true;

        // Each axis is tested on its own, so the area is a cube around each block: with threshold
        // 20, offset (25, 0, 3) is near block (10, 0, 0) because the gaps are 15, 0 and 3.
        int threshold = QuavirenIce.getInstance().getConfig().getInt("settings.track_threshold", 20);
        int pX = loc.getBlockX() - startLocation.getBlockX();
        int pY = loc.getBlockY() - startLocation.getBlockY();
        int pZ = loc.getBlockZ() - startLocation.getBlockZ();

        for (Vector v : regionBlocks) {
            if (Math.abs(pX - v.getBlockX()) <= threshold && 
                Math.abs(pY - v.getBlockY()) <= threshold && 
                Math.abs(pZ - v.getBlockZ()) <= threshold) {
                return true;
            }
        }

        // Takes the first boat within one block of the location, which need not be the rider's
        // own.
        Entity vehicle = loc.getWorld().getNearbyEntities(loc, 1, 1, 1).stream()
                .filter(e -> e instanceof Boat)
                .findFirst().orElse(null);
        
        // Project ahead along the boat's velocity so fast boats are not judged off-track too early
        Vector vel = vehicle != null ? vehicle.getVelocity() : new Vector(0, 0, 0);
        if (vel.length() > 0.05) {
            Vector dir = vel.clone().normalize();
            double speed = vel.length();
            // One step per block along the unit direction, capped at ten: speed 0.5 gives 4 steps
            // (0.5 × 8), while speed 2 gives 16, capped to 10.
            int checks = (int) Math.min(10, speed * 8);
            for (int i = 1; i <= checks; i++) {
                Vector lookahead = dir.clone().multiply(i);
                // The int cast truncates toward zero, so a lookahead of -0.7 becomes 0, not -1.
                int lX = (int)(pX + lookahead.getX());
                int lY = (int)(pY + lookahead.getY());
                int lZ = (int)(pZ + lookahead.getZ());
                
                for (Vector v : regionBlocks) {
                    if (Math.abs(lX - v.getBlockX()) <= threshold && 
                        Math.abs(lY - v.getBlockY()) <= threshold && 
                        Math.abs(lZ - v.getBlockZ()) <= threshold) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

    public boolean isFinished(Location loc) {
        if (finishLocation == null) return false;
        // Finishing needs the location within 3 blocks of the finish point, a tighter radius than
        // the 15-block on-track zone there.
        return loc.distance(finishLocation) <= 3;
    }
}

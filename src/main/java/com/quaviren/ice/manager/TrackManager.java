/*
 * Holds the loaded ice tracks by name, loads and saves them to the tracks config, and keeps
 * per-admin editing state such as wand corners, wand mode, scan and edit targets, and setup step.
 * A wand selection is two corners set separately. scanWandSelection adds every track-type block in
 * the box to the track, and deleteWandSelection removes the matching block offsets; each saves all
 * tracks and clears the selection on success. getLocation and setLocation pair up, so an unset
 * location and a location in an unloaded world both survive a save and reload.
 */
package com.quaviren.ice.manager;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.model.Track;
import com.quaviren.ice.util.ChatUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public class TrackManager {

    private final QuavirenIce plugin;
    /**
     * Keyed by track name as written in the config; createTrack with an existing name replaces
     * that track.
     */
    private final Map<String, Track> tracks;
    /**
     * Admin UUID to the name of the track they are scanning for; an absent entry means not
     * scanning.
     */
    private final Map<UUID, String> scanningAdmins;
    private final Map<UUID, String> editingAdmins;
    private final Map<UUID, Integer> setupStates;

    public enum WandMode {
        ADD, DELETE
    }

    /**
     * Corner positions of each admin's wand selection; both must be set before a scan or delete
     * runs.
     */
    private final Map<UUID, Location> wandPos1 = new HashMap<>();
    private final Map<UUID, Location> wandPos2 = new HashMap<>();
    private final Map<UUID, WandMode> wandModes = new HashMap<>();

    public TrackManager(QuavirenIce plugin) {
        this.plugin = plugin;
        this.tracks = new HashMap<>();
        this.scanningAdmins = new HashMap<>();
        this.editingAdmins = new HashMap<>();
        this.setupStates = new HashMap<>();
    }

    public void setWandMode(UUID uuid, WandMode mode) {
        wandModes.put(uuid, mode);
    }

    public WandMode getWandMode(UUID uuid) {
        // Admins who never chose a mode get ADD.
        return wandModes.getOrDefault(uuid, WandMode.ADD);
    }

    public void setWandPos1(UUID uuid, Location loc) {
        wandPos1.put(uuid, loc);
    }

    public void setWandPos2(UUID uuid, Location loc) {
        wandPos2.put(uuid, loc);
    }

    public Location getWandPos1(UUID uuid) {
        return wandPos1.get(uuid);
    }

    public Location getWandPos2(UUID uuid) {
        return wandPos2.get(uuid);
    }

    public void clearWandSelection(UUID uuid) {
        wandPos1.remove(uuid);
        wandPos2.remove(uuid);
    }

    /**
     * Built fresh on each call; the display name and lore are applied only when getItemMeta
     * returns non-null.
     */
    public static ItemStack getWandItem() {
        ItemStack wand = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = wand.getItemMeta();
        if (meta != null) {
            meta.displayName(ChatUtil.format("&bTrack Selection Wand &7(Add)"));
            List<Component> lore = new ArrayList<>();
            lore.add(ChatUtil.format("&7Left-click a block to set Position 1"));
            lore.add(ChatUtil.format("&7Right-click a block to set Position 2"));
            lore.add(ChatUtil.format("&aAdds ice blocks in selection to track"));
            meta.lore(lore);
            meta.setUnbreakable(true);
            wand.setItemMeta(meta);
        }
        return wand;
    }

    public static ItemStack getDeleteWandItem() {
        ItemStack wand = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = wand.getItemMeta();
        if (meta != null) {
            meta.displayName(ChatUtil.format("&cTrack Eraser Wand &7(Delete)"));
            List<Component> lore = new ArrayList<>();
            lore.add(ChatUtil.format("&7Left-click a block to set Position 1"));
            lore.add(ChatUtil.format("&7Right-click a block to set Position 2"));
            lore.add(ChatUtil.format("&cRemoves blocks in selection from track"));
            meta.lore(lore);
            meta.setUnbreakable(true);
            wand.setItemMeta(meta);
        }
        return wand;
    }

    public static ItemStack getCheckpointItem() {
        ItemStack item = new ItemStack(Material.COMPASS);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(ChatUtil.format("&e&lReturn to Checkpoint"));
            List<Component> lore = new ArrayList<>();
            lore.add(ChatUtil.format("&7Right-click to teleport to"));
            lore.add(ChatUtil.format("&7your last checkpoint/start."));
            meta.lore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    public void loadTracks() {
        // The map is emptied first, so tracks no longer in the config disappear, and the tracks
        // config is reloaded before reading.
        tracks.clear();
        plugin.getConfigManager().reloadTracksConfig();
        FileConfiguration config = plugin.getConfigManager().getTracksConfig();
        ConfigurationSection section = config.getConfigurationSection("tracks");
        // With no tracks section, the manager ends up holding no tracks at all.
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            Track track = new Track(key);
            track.setStartLocation(getLocation(section.getConfigurationSection(key + ".start")));
            track.setFinishLocation(getLocation(section.getConfigurationSection(key + ".finish")));

            List<String> blockList = section.getStringList(key + ".blocks");
            for (String s : blockList) {
                // Blocks are stored as "x,y,z" strings, e.g. "3,1,2" becomes Vector(3, 1, 2);
                // entries that do not split into exactly three parts are skipped.
                String[] parts = s.split(",");
                if (parts.length == 3) {
                    track.getRegionBlocks().add(new Vector(
                        Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2])
                    ));
                }
            }

            ConfigurationSection cpSection = section.getConfigurationSection(key + ".checkpoints");
            if (cpSection != null) {
                // Checkpoints are added in the order getKeys returns their keys; saveTracks writes
                // them as 0, 1, 2 and so on.
                for (String cpKey : cpSection.getKeys(false)) {
                    track.addCheckpoint(getLocation(cpSection.getConfigurationSection(cpKey)));
                }
            }

            ConfigurationSection lbSection = section.getConfigurationSection(key + ".leaderboards");
            if (lbSection != null) {
                for (String uuidStr : lbSection.getKeys(false)) {
                    try {
                        // Keys are player UUIDs mapped to a best time; keys that are not valid
                        // UUIDs are skipped silently.
                        track.setBestTime(UUID.fromString(uuidStr), lbSection.getLong(uuidStr));
                    } catch (IllegalArgumentException ignored) {}
                }
            }

            tracks.put(key, track);
        }
    }

    public void saveTracks() {
        FileConfiguration config = plugin.getConfigManager().getTracksConfig();
        // Clearing the whole tracks section first means a deleted track is not left behind in the
        // file.
        config.set("tracks", null);

        for (Track track : tracks.values()) {
            String path = "tracks." + track.getName();
            setLocation(config.createSection(path + ".start"), track.getStartLocation());
            setLocation(config.createSection(path + ".finish"), track.getFinishLocation());

            List<String> blockList = new ArrayList<>();
            for (Vector v : track.getRegionBlocks()) {
                blockList.add(v.getBlockX() + "," + v.getBlockY() + "," + v.getBlockZ());
            }
            config.set(path + ".blocks", blockList);

            int cpIndex = 0;
            for (Location cp : track.getCheckpoints()) {
                // Checkpoint sections are numbered from 0 in list order, and loadTracks reads them
                // back as keys.
                setLocation(config.createSection(path + ".checkpoints." + (cpIndex++)), cp);
            }

            for (Map.Entry<UUID, Long> entry : track.getLeaderboards().entrySet()) {
                config.set(path + ".leaderboards." + entry.getKey().toString(), entry.getValue());
            }
        }
        // Every track is written on each save, not just the one that changed.
        plugin.getConfigManager().saveTracksConfig();
    }

    /**
     * World names of locations read while their world was not loaded, so setLocation writes them
     * back unchanged.
     */
    private static final Map<Location, String> unloadedWorldNames = new IdentityHashMap<>();

    static Location getLocation(ConfigurationSection section) {
        // An empty section is what setLocation leaves for a null location, so it reads back as
        // unset.
        if (section == null || section.getKeys(false).isEmpty()) return null;
        // A missing world key falls back to "world"; Bukkit.getWorld returns null when that world
        // is not loaded, and the Location is still built with a null world.
        World world = Bukkit.getWorld(section.getString("world", "world"));
        Location location = new Location(world, 
            section.getDouble("x"), section.getDouble("y"), section.getDouble("z"), 
            (float) section.getDouble("yaw"), (float) section.getDouble("pitch"));
        // The map uses object identity, so only this exact Location instance carries the stored
        // name; a copy or a new Location with the same coordinates does not.
        if (world == null) unloadedWorldNames.put(location, section.getString("world", "world"));
        return location;
    }

    static void setLocation(ConfigurationSection section, Location loc) {
        // A null location leaves its created section empty, which getLocation reads back as null.
        if (loc == null) return;
        // For a world-less location, the name recorded by getLocation is written; any other
        // world-less location writes null, so the key is absent and getLocation later falls back
        // to "world".
        section.set("world", loc.getWorld() != null ? loc.getWorld().getName() : unloadedWorldNames.get(loc));
        section.set("x", loc.getX());
        section.set("y", loc.getY());
        section.set("z", loc.getZ());
        section.set("yaw", loc.getYaw());
        section.set("pitch", loc.getPitch());
    }

    public void createTrack(String name) {
        // Replaces any track with the same name; nothing reaches the config until saveTracks runs.
        tracks.put(name, new Track(name));
    }

    public void deleteTrack(String name) {
        // Only drops the track from memory; the next saveTracks removes it from the file.
        tracks.remove(name);
    }

    public Track getTrack(String name) {
        return tracks.get(name);
    }

    public Collection<Track> getTracks() {
        // Returns the live values view of the map, so it reflects later create and delete calls.
        return tracks.values();
    }

    public boolean exists(String name) {
        return tracks.containsKey(name);
    }

    public void startScanning(UUID uuid, String trackName) {
        scanningAdmins.put(uuid, trackName);
    }

    public void stopScanning(UUID uuid) {
        scanningAdmins.remove(uuid);
    }

    public String getScanningTrack(UUID uuid) {
        return scanningAdmins.get(uuid);
    }

    public boolean isScanning(UUID uuid) {
        return scanningAdmins.containsKey(uuid);
    }

    public void setEditingTrack(UUID uuid, String name) {
        editingAdmins.put(uuid, name);
    }

    public String getEditingTrack(UUID uuid) {
        return editingAdmins.get(uuid);
    }

    public void setSetupState(UUID uuid, int state) {
        // State 0 deletes the entry, so zero is never stored and an absent player reads as 0
        // through getSetupState.
        if (state == 0) setupStates.remove(uuid);
        else setupStates.put(uuid, state);
    }

    public int getSetupState(UUID uuid) {
        return setupStates.getOrDefault(uuid, 0);
    }

    /**
     * Block types a scan picks up as part of a track; EnumSet gives fast membership checks on
     * Material.
     */
    public static final Set<Material> TRACK_TYPES = EnumSet.of(
            Material.ICE,
            Material.PACKED_ICE,
            Material.BLUE_ICE,
            Material.WATER,
            Material.BUBBLE_COLUMN,
            Material.SOUL_SAND,
            Material.MAGMA_BLOCK
    );

    public boolean scanWandSelection(Player player, Track track) {
        Location pos1 = getWandPos1(player.getUniqueId());
        Location pos2 = getWandPos2(player.getUniqueId());
        // Returns false without any message when either corner is unset.
        if (pos1 == null || pos2 == null) return false;

        // Without a start, the scan stops and the selection is cleared as well, unlike the world
        // mismatch case below, which keeps it.
        if (track.getStartLocation() == null) {
            ChatUtil.sendError(player, "Set the track start first with &b/ice track position set start&c.");
            clearWandSelection(player.getUniqueId());
            return false;
        }

        // Worlds are compared by reference, so both corners must hold the same World object.
        if (pos1.getWorld() != pos2.getWorld()) {
            ChatUtil.sendError(player, "Positions must be in the same world!");
            return false;
        }

        World world = pos1.getWorld();
        int minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
        int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
        int minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
        int maxY = Math.max(pos1.getBlockY(), pos2.getBlockY());
        int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
        int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());

        // Computed in long so large boxes cannot overflow int; e.g. corners (0,0,0) and (9,4,19)
        // give 10 × 5 × 20 = 1,000 blocks, and a 100 × 100 × 100 box of exactly 1,000,000 still
        // passes.
        long totalBlocks = (long)(maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        if (totalBlocks > 1000000) {
            ChatUtil.sendError(player, "Selection is too large (" + totalBlocks + " blocks)! Max selection size is 1,000,000 blocks.");
            return false;
        }

        ChatUtil.sendMessage(player, "&aScanning selection area for ice and track blocks...");
        int count = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    // Only blocks whose type is in TRACK_TYPES are added; other blocks in the box,
                    // air included, are skipped.
                    if (!TRACK_TYPES.contains(block.getType())) continue;

                    // The absolute block location is passed to addBlock, and count rises for every
                    // matching block, whether or not it was already part of the track.
                    track.addBlock(block.getLocation());
                    count++;
                }
            }
        }

        ChatUtil.sendSuccess(player, "Successfully scanned and added " + count + " track blocks to track " + track.getName() + "!");
        // Saves every track and then clears the selection, so the next scan needs two new corners.
        saveTracks();
        clearWandSelection(player.getUniqueId());
        return true;
    }

    public boolean deleteWandSelection(Player player, Track track) {
        Location pos1 = getWandPos1(player.getUniqueId());
        Location pos2 = getWandPos2(player.getUniqueId());
        if (pos1 == null || pos2 == null) return false;

        if (pos1.getWorld() != pos2.getWorld()) {
            ChatUtil.sendError(player, "Positions must be in the same world!");
            return false;
        }

        World world = pos1.getWorld();
        int minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
        int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
        int minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
        int maxY = Math.max(pos1.getBlockY(), pos2.getBlockY());
        int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
        int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());

        long totalBlocks = (long)(maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        if (totalBlocks > 1000000) {
            ChatUtil.sendError(player, "Selection is too large (" + totalBlocks + " blocks)!");
            return false;
        }

        ChatUtil.sendMessage(player, "&cRemoving track blocks in selected area...");
        // The start is needed to turn world coordinates into the stored offsets.
        Location start = track.getStartLocation();
        if (start == null) {
            ChatUtil.sendError(player, "Track has no start location set.");
            return false;
        }

        int count = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Region blocks are stored relative to the track start
                    Vector rel = new Vector(
                        x - start.getBlockX(),
                        y - start.getBlockY(),
                        z - start.getBlockZ()
                    );
                    // Example: with the start at (100, 64, -20), block (103, 65, -18) gives offset
                    // (3, 1, 2); only offsets present in the region set are counted.
                    if (track.getRegionBlocks().remove(rel)) count++;
                }
            }
        }

        ChatUtil.sendSuccess(player, "Removed " + count + " track blocks from track " + track.getName() + "!");
        // As with a scan, success saves all tracks and clears the selection.
        saveTracks();
        clearWandSelection(player.getUniqueId());
        return true;
    }
}

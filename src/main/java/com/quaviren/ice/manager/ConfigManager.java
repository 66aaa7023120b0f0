package com.quaviren.ice.manager;

import com.quaviren.ice.QuavirenIce;

import java.io.File;
import java.io.IOException;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Prefix and messages are read from config.yml each time they are asked for, so a reload takes
 * effect at once. Tracks and the lobby live in tracks.yml beside it, which is data the plugin
 * writes rather than settings an owner edits.
 */
public class ConfigManager {

    private final QuavirenIce plugin;
    private final File tracksFile;
    private FileConfiguration tracksConfig;

    public ConfigManager(QuavirenIce plugin) {
        this.plugin = plugin;
        plugin.saveDefaultConfig();
        this.tracksFile = new File(plugin.getDataFolder(), "tracks.yml");
        reloadTracksConfig();
        // An absent tracks file is written empty, so the data folder shows where tracks will go.
        if (!tracksFile.exists()) saveTracksConfig();
    }

    public String getPrefix() {
        return plugin.getConfig().getString("prefix", "");
    }

    /**
     * An unknown key comes back as itself, so a message missing from an edited config still shows
     * which one it is.
     */
    public String getMessage(String key) {
        return plugin.getConfig().getString("messages." + key, key);
    }

    public void setLobby(Location location) {
        TrackManager.setLocation(tracksConfig.createSection("lobby"), location);
        saveTracksConfig();
    }

    /**
     * Null until a lobby has been set.
     */
    public Location getLobby() {
        return TrackManager.getLocation(tracksConfig.getConfigurationSection("lobby"));
    }

    /**
     * Reads tracks.yml again, so tracks loaded after this come from the file as it is on disk.
     */
    public void reloadTracksConfig() {
        tracksConfig = YamlConfiguration.loadConfiguration(tracksFile);
    }

    public FileConfiguration getTracksConfig() {
        return tracksConfig;
    }

    public void saveTracksConfig() {
        try {
            tracksConfig.save(tracksFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + tracksFile.getName() + ": " + e.getMessage());
        }
    }
}

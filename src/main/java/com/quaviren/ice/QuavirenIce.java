/*
 * Bukkit plugin entry point that builds the managers, loads saved tracks, attaches the command
 * executor and tab completer, and registers four event listeners. PlaceholderAPI leaderboard
 * support is added only when that plugin is present. Other classes reach the managers through the
 * static instance and the getters. On shutdown it ends all sessions, then restores online players'
 * inventories, then saves tracks.
 */
package com.quaviren.ice;

import com.quaviren.ice.commands.IceCommand;
import com.quaviren.ice.commands.IceTabCompleter;
import com.quaviren.ice.expansion.IceLeaderboardExpansion;
import com.quaviren.ice.listeners.PlayerListener;
import com.quaviren.ice.listeners.TrackScannerListener;
import com.quaviren.ice.listeners.VehicleListener;
import com.quaviren.ice.manager.ConfigManager;
import com.quaviren.ice.manager.DuelManager;
import com.quaviren.ice.manager.PlayerInventoryManager;
import com.quaviren.ice.manager.SessionManager;
import com.quaviren.ice.manager.TrackManager;

import org.bukkit.plugin.java.JavaPlugin;

public class QuavirenIce extends JavaPlugin {

    /**
     * Assigned at the start of onEnable, so it is null until the plugin is enabled.
     */
    private static QuavirenIce instance;

    private ConfigManager          configManager;
    private TrackManager           trackManager;
    private SessionManager         sessionManager;
    private PlayerInventoryManager playerInventoryManager;
    private DuelManager            duelManager;

    // Kept as a field so onDisable() can stop its cache task.
    private IceLeaderboardExpansion leaderboardExpansion;

    @Override
    public void onEnable() {
        instance = this;

        configManager          = new ConfigManager(this);
        trackManager           = new TrackManager(this);
        sessionManager         = new SessionManager(this);
        playerInventoryManager = new PlayerInventoryManager();
        duelManager            = new DuelManager(this);

        // Runs after every manager exists and before any listener is registered, so event handlers
        // only ever see loaded tracks.
        trackManager.loadTracks();

        // getCommand returns null if the command is not declared in plugin.yml, which would make
        // enabling fail here.
        getCommand("elementrixice").setExecutor(new IceCommand(this));
        getCommand("elementrixice").setTabCompleter(new IceTabCompleter(this));

        // The same manager instance serves as a listener and is used again in onDisable to restore
        // inventories.
        getServer().getPluginManager().registerEvents(playerInventoryManager, this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new TrackScannerListener(this), this);
        getServer().getPluginManager().registerEvents(new VehicleListener(this), this);

        // Optional dependency check; when absent, leaderboardExpansion stays null and
        // getLeaderboardExpansion returns null.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            leaderboardExpansion = new IceLeaderboardExpansion(this);
            leaderboardExpansion.register();
            leaderboardExpansion.startCacheTask();
            getLogger().info("PlaceholderAPI expansion registered!");
        } else {
            getLogger().info("PlaceholderAPI not found — leaderboard placeholders disabled.");
        }

        getLogger().info("ice boating has been enabled!");
    }

    @Override
    public void onDisable() {
        // Relies on onEnable having created these managers.
        sessionManager.endAllSessions();
        playerInventoryManager.restoreAllOnline();
        trackManager.saveTracks();

        // Guarded because the expansion only exists when PlaceholderAPI was found at enable time.
        if (leaderboardExpansion != null) leaderboardExpansion.stopCacheTask();

        getLogger().info("ice boating has been disabled!");
    }

    public static QuavirenIce           getInstance()               { return instance; }
    public ConfigManager                  getConfigManager()          { return configManager; }
    public TrackManager                   getTrackManager()           { return trackManager; }
    public SessionManager                 getSessionManager()         { return sessionManager; }
    public PlayerInventoryManager         getPlayerInventoryManager() { return playerInventoryManager; }
    public DuelManager                    getDuelManager()            { return duelManager; }
    public IceLeaderboardExpansion        getLeaderboardExpansion()   { return leaderboardExpansion; }
}

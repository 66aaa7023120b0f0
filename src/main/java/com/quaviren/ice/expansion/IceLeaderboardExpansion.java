/*
 * Serves PlaceholderAPI placeholders of the form leaderboard_top_<position>_<track>_<name|time>
 * from a per-track cache of leaderboard entries sorted by ascending time. startCacheTask fills the
 * cache at once and then rebuilds every track on an async timer; invalidateCache rebuilds one
 * track on demand, and stopCacheTask cancels the timer and empties the cache. Requests only read
 * the cache, so values can lag the live leaderboards by up to one refresh interval. The map is
 * concurrent because async tasks write it while placeholder requests read it.
 */
package com.quaviren.ice.expansion;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.model.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IceLeaderboardExpansion extends PlaceholderExpansion {

    /**
     * 20 ticks per second times 30 gives 600 ticks, about 30 seconds at the normal tick rate.
     */
    private static final long CACHE_REFRESH_TICKS = 20L * 30;

    private static final String PLACEHOLDER_EMPTY         = "-";
    private static final String PLACEHOLDER_UNKNOWN_TRACK = "Unknown Track";

    private final QuavirenIce plugin;

    /**
     * Keyed by track name; each list is sorted ascending by its Long value, so index 0 holds the
     * smallest time.
     */
    private final Map<String, List<Map.Entry<UUID, Long>>> leaderboardCache = new ConcurrentHashMap<>();
    /**
     * -1 marks that no timer is scheduled; stopCacheTask relies on it to skip cancelling.
     */
    private int cacheTaskId = -1;

    public IceLeaderboardExpansion(@NotNull QuavirenIce plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "ice";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps this expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    public void startCacheTask() {
        // Called directly, not scheduled, so the cache is filled on the calling thread before the
        // first 600-tick delay elapses.
        refreshAllCachesAsync();
        cacheTaskId = Bukkit.getScheduler()
                .runTaskTimerAsynchronously(plugin, this::refreshAllCachesAsync,
                        CACHE_REFRESH_TICKS, CACHE_REFRESH_TICKS)
                .getTaskId();
    }

    public void stopCacheTask() {
        if (cacheTaskId != -1) {
            Bukkit.getScheduler().cancelTask(cacheTaskId);
            cacheTaskId = -1;
        }
        // After clearing, requests for existing tracks return "-" until the cache is rebuilt.
        leaderboardCache.clear();
    }

    private void refreshAllCachesAsync() {
        for (Track track : plugin.getTrackManager().getTracks()) {
            rebuildCache(track);
        }
    }

    private void rebuildCache(Track track) {
        // Sorts a separate list rather than the track's map, and put swaps in the whole list at
        // once, so a reader sees either the old or the new ranking.
        List<Map.Entry<UUID, Long>> sorted = new ArrayList<>(track.getLeaderboards().entrySet());
        sorted.sort(Map.Entry.comparingByValue());
        leaderboardCache.put(track.getName(), sorted);
    }

    public void invalidateCache(@NotNull String trackName) {
        Track track = plugin.getTrackManager().getTrack(trackName);
        // A track that no longer exists has nothing to rebuild, so its stale entry is dropped
        // immediately.
        if (track == null) {
            leaderboardCache.remove(trackName);
            return;
        }
        // Until this async rebuild finishes, requests still see the previous list for the track.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> rebuildCache(track));
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        // Returning null tells PlaceholderAPI this expansion does not handle the placeholder.
        if (!params.startsWith("leaderboard_top_")) return null;

        String remaining = params.substring("leaderboard_top_".length());

        // Position is before the first underscore and field after the last, so the track name in
        // between may contain underscores: "3_ice_run_time" gives position "3", track "ice_run",
        // field "time"; "3_time" has one underscore and is rejected.
        int firstUnderscore = remaining.indexOf('_');
        if (firstUnderscore == -1) return null;

        int lastUnderscore = remaining.lastIndexOf('_');
        if (lastUnderscore == firstUnderscore) return null;

        String posStr    = remaining.substring(0, firstUnderscore);
        String trackName = remaining.substring(firstUnderscore + 1, lastUnderscore);
        String field     = remaining.substring(lastUnderscore + 1).toLowerCase(Locale.ROOT);

        int position;
        try {
            position = Integer.parseInt(posStr);
        } catch (NumberFormatException e) {
            return null;
        }

        // Positions are 1-based; zero and negatives return null.
        if (position < 1) return null;
        if (!field.equals("name") && !field.equals("time")) return null;

        // Checked before the cache so an unknown name shows "Unknown Track" rather than "-".
        if (!plugin.getTrackManager().exists(trackName)) return PLACEHOLDER_UNKNOWN_TRACK;

        List<Map.Entry<UUID, Long>> entries = leaderboardCache.get(trackName);

        // No list means the track has not been cached yet, for example one created after the last
        // refresh.
        if (entries == null || entries.isEmpty()) return PLACEHOLDER_EMPTY;

        int index = position - 1;
        if (index >= entries.size()) return PLACEHOLDER_EMPTY;

        Map.Entry<UUID, Long> entry = entries.get(index);
        if (field.equals("name")) {
            // The name can be null for a player the server has no record of, so "-" is shown
            // instead.
            String name = Bukkit.getOfflinePlayer(entry.getKey()).getName();
            return (name != null && !name.isEmpty()) ? name : PLACEHOLDER_EMPTY;
        } else {
            return formatTime(entry.getValue());
        }
    }

    /**
     * Truncates rather than rounds: 83456 ms gives 1 minute, 83 % 60 = 23 seconds, 456 / 100 = 4
     * tenths, "1:23.4"; 9870 ms gives "9.8".
     */
    private static @NotNull String formatTime(long millis) {
        long minutes = millis / 60000;
        long seconds = (millis / 1000) % 60;
        long tenths  = (millis % 1000) / 100;
        if (minutes > 0) {
            return String.format("%d:%02d.%d", minutes, seconds, tenths);
        }
        return String.format("%d.%d", seconds, tenths);
    }
}

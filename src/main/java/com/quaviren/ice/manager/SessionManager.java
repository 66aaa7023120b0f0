/*
 * Records which player is in which game session, keyed by player UUID, and answers whether a
 * player or a track is busy. Solo sessions are created and registered here; other sessions come in
 * through addSession. A track counts as occupied while any registered session uses a track of the
 * same name.
 */
package com.quaviren.ice.manager;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.model.Session;
import com.quaviren.ice.model.SoloSession;
import com.quaviren.ice.model.Track;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class SessionManager {

    private final QuavirenIce plugin;
    private final Map<UUID, Session> activeSessions;

    public SessionManager(QuavirenIce plugin) {
        this.plugin = plugin;
        this.activeSessions = new HashMap<>();
    }

    public boolean isInSession(Player player) {
        return activeSessions.containsKey(player.getUniqueId());
    }

    public Session getSession(Player player) {
        return activeSessions.get(player.getUniqueId());
    }

    public void startSoloSession(Player player, Track track) {
        if (isTrackOccupied(track)) {
            player.sendMessage("§cThis track is currently in use!");
            return;
        }

        SoloSession soloSession = new SoloSession(plugin, player, track);
        // Registered before start() runs, so the player already counts as in a session while the
        // session starts.
        activeSessions.put(player.getUniqueId(), soloSession);
        soloSession.start();
    }

    public void addSession(UUID uuid, Session session) {
        activeSessions.put(uuid, session);
    }

    public void removeSession(UUID uuid) {
        activeSessions.remove(uuid);
    }

    public boolean isTrackOccupied(Track track) {
        for (Session session : activeSessions.values()) {
            if (session.getTrack().getName().equals(track.getName())) {
                return true;
            }
        }
        return false;
    }
    
    public void endAllSessions() {
        // Loops over a copy so that end() calls which change activeSessions do not break the
        // iteration; the map is cleared afterwards regardless.
        for (Session session : new HashMap<>(activeSessions).values()) {
            session.end();
        }
        activeSessions.clear();
    }
}

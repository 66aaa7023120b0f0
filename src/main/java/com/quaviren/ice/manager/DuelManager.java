/*
 * Tracks pending duel challenges between players and turns an accepted one into a DuelSession.
 * sendRequest checks that neither player is in a game and that the track is free. It then stores
 * the request under the target's UUID and sends the target clickable accept and deny buttons that
 * run the duel commands with the sender's name. acceptRequest and denyRequest look up that stored
 * request, check that it came from the named sender, and remove it. Accept repeats the
 * availability checks before starting the session.
 */
package com.quaviren.ice.manager;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.model.DuelSession;
import com.quaviren.ice.model.Track;
import com.quaviren.ice.util.ChatUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;

public class DuelManager {

    private final QuavirenIce plugin;
    /**
     * Keyed by target UUID, so each target holds at most one pending request; a newer challenge
     * from anyone replaces the older one.
     */
    private final Map<UUID, DuelRequest> requests;

    public DuelManager(QuavirenIce plugin) {
        this.plugin = plugin;
        this.requests = new HashMap<>();
    }

    public void sendRequest(Player sender, Player target, Track track) {
        if (plugin.getSessionManager().isInSession(sender)) {
            ChatUtil.sendError(sender, "You are already in a game!");
            return;
        }

        if (plugin.getSessionManager().isInSession(target)) {
            ChatUtil.sendError(sender, target.getName() + " is already in a game!");
            return;
        }

        if (plugin.getSessionManager().isTrackOccupied(track)) {
            ChatUtil.sendError(sender, "That track is currently in use!");
            return;
        }

        // The track is stored by name and looked up again on accept, so a track deleted in between
        // shows up as null there.
        requests.put(target.getUniqueId(), new DuelRequest(sender.getUniqueId(), track.getName()));
        ChatUtil.sendSuccess(sender, "Duel request sent to " + target.getName() + ".");

        Component msg = ChatUtil.format("&b" + sender.getName() + " &7has challenged you to a duel on track &b" + track.getName() + "&7! ")
                .append(Component.text("[ACCEPT]", NamedTextColor.GREEN).clickEvent(ClickEvent.runCommand("/ice duel accept " + sender.getName())))
                .append(Component.text(" "))
                .append(Component.text("[DENY]", NamedTextColor.RED).clickEvent(ClickEvent.runCommand("/ice duel deny " + sender.getName())));

        target.sendMessage(msg);
    }

    public void acceptRequest(Player target, Player sender) {
        DuelRequest request = requests.get(target.getUniqueId());
        // A request from a different sender counts as none, so accepting must name the actual
        // challenger, not just any pending request.
        if (request == null || !request.sender.equals(sender.getUniqueId())) {
            ChatUtil.sendError(target, "You have no duel request from " + sender.getName() + ".");
            return;
        }

        // Either player may have joined another game since the request was sent.
        if (plugin.getSessionManager().isInSession(target)) {
            ChatUtil.sendError(target, "You are already in a game!");
            return;
        }

        if (plugin.getSessionManager().isInSession(sender)) {
            ChatUtil.sendError(target, sender.getName() + " is already in a game!");
            return;
        }

        Track track = plugin.getTrackManager().getTrack(request.trackName);
        if (track == null || plugin.getSessionManager().isTrackOccupied(track)) {
            ChatUtil.sendError(target, "Track is no longer available.");
            requests.remove(target.getUniqueId());
            return;
        }

        // The request is removed before the session starts, so it cannot be accepted a second
        // time.
        requests.remove(target.getUniqueId());
        new DuelSession(plugin, track, sender, target).start();
    }

    public void denyRequest(Player target, Player sender) {
        DuelRequest request = requests.get(target.getUniqueId());
        // Same sender check as accept; on a mismatch the stored request stays in place.
        if (request == null || !request.sender.equals(sender.getUniqueId())) {
            ChatUtil.sendError(target, "You have no duel request from " + sender.getName() + ".");
            return;
        }
        requests.remove(target.getUniqueId());
        // Both players are told the outcome; the sender receives it as an error message.
        ChatUtil.sendError(sender, target.getName() + " denied your duel request.");
        ChatUtil.sendSuccess(target, "Denied duel request from " + sender.getName() + ".");
    }

    private static class DuelRequest {
        UUID sender;
        String trackName;

        DuelRequest(UUID sender, String trackName) {
            this.sender = sender;
            this.trackName = trackName;
        }
    }
}

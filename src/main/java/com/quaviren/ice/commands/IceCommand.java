/*
 * Handles the player-only /ice command by routing its first argument to track editing,
 * leaderboard, solo play, duel, quit, lobby, reload and help handlers, which delegate the real
 * work to the plugin's track, session, duel and config managers. Track editing keeps per-player
 * state in the track manager, keyed by UUID: the selected (editing) track, the track being
 * scanned, the wand mode and selection, and a setup-wizard step number. The wizard moves that step
 * from 1 to 2 to 3 to 0 as start, finish and path stop are run in that order, and each step offers
 * a clickable button for the next command. Track changes are written with saveTracks right after
 * they are made.
 */
package com.quaviren.ice.commands;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.manager.TrackManager;
import com.quaviren.ice.model.Track;
import com.quaviren.ice.util.ChatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class IceCommand implements CommandExecutor {
    /**
     * Single entry point to every manager and the config; the handlers read nothing else from
     * shared state.
     */
    private final QuavirenIce plugin;

    public IceCommand(QuavirenIce plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // The subcommand is lower-cased, so "/ice PLAY" and "/ice play" match the same branch.
        // Anything unrecognised, like the bare command, shows the help menu.
        switch (args[0].toLowerCase()) {
            case "track" -> handleTrackCommand(player, args);
            case "play" -> handlePlayCommand(player, args);
            case "duel" -> handleDuelCommand(player, args);
            case "leaderboard" -> handleLeaderboardCommand(player, args);
            case "help" -> sendHelp(player);
            case "quit" -> handleQuitCommand(player);
            case "setlobby" -> handleSetLobby(player);
            case "reload" -> handleReload(player);
            default -> sendHelp(player);
        }
        return true;
    }

    private void handleTrackCommand(Player player, String[] args) {
        // This one admin check guards every track subcommand, including position, setup, wand and
        // list, since all of them are reached only through this method.
        if (!player.hasPermission("elementrixice.admin")) {
            ChatUtil.sendError(player, "You don't have permission to manage tracks.");
            return;
        }
        if (args.length < 2) {
            ChatUtil.sendMessage(player, "&bTrack Management:");
            ChatUtil.sendMessage(player, "&7/ice track create <name>");
            ChatUtil.sendMessage(player, "&7/ice track select <name>");
            ChatUtil.sendMessage(player, "&7/ice track delete <name>");
            ChatUtil.sendMessage(player, "&7/ice track list");
            ChatUtil.sendMessage(player, "&7/ice track position set <start|finish|path|checkpoint>");
            ChatUtil.sendMessage(player, "&7/ice track position delete");
            return;
        }

        switch (args[1].toLowerCase()) {
            case "create" -> {
                if (args.length < 3) {
                    ChatUtil.sendError(player, "Usage: /ice track create <name>");
                    return;
                }
                String name = args[2];
                // Refuses to replace an existing track and points the player to select instead, so
                // create only ever makes a new, empty track.
                if (plugin.getTrackManager().exists(name)) {
                    ChatUtil.sendError(player, "Track already exists. Use &b/ice track select &c" + name + " &cto edit it.");
                    return;
                }
                plugin.getTrackManager().createTrack(name);
                // Saves right after creating, so the empty track is persisted even if no position
                // is ever set.
                plugin.getTrackManager().saveTracks();
                // Auto-select the new track
                plugin.getTrackManager().setEditingTrack(player.getUniqueId(), name);
                // Give Add wand
                plugin.getTrackManager().setWandMode(player.getUniqueId(), TrackManager.WandMode.ADD);
                // Every branch that hands out a wand sets its mode, then clears the player's wand
                // selection, before adding the item, so the new wand starts with no corners
                // picked.
                plugin.getTrackManager().clearWandSelection(player.getUniqueId());
                player.getInventory().addItem(TrackManager.getWandItem());
                ChatUtil.sendSuccess(player, "Track &b" + name + " &acreated and selected for editing!");
                ChatUtil.sendMessage(player, "&7Set the start with &b/ice track position set start&7, then use the &bBlaze Rod wand &7to auto-detect the ice path.");
            }
            case "select" -> {
                if (args.length < 3) {
                    ChatUtil.sendError(player, "Usage: /ice track select <name>");
                    return;
                }
                String selectName = args[2];
                if (!plugin.getTrackManager().exists(selectName)) {
                    ChatUtil.sendError(player, "Track '" + selectName + "' does not exist.");
                    return;
                }
                plugin.getTrackManager().setEditingTrack(player.getUniqueId(), selectName);
                // Give Add wand automatically
                plugin.getTrackManager().setWandMode(player.getUniqueId(), TrackManager.WandMode.ADD);
                plugin.getTrackManager().clearWandSelection(player.getUniqueId());
                player.getInventory().addItem(TrackManager.getWandItem());
                ChatUtil.sendSuccess(player, "Track &b" + selectName + " &aselected for editing. Add Wand given!");
                ChatUtil.sendMessage(player, "&7Use &b/ice track position set start &7and &bfinish &7to set track positions.");
                ChatUtil.sendMessage(player, "&7Left-click = Pos1, Right-click = Pos2. Ice blocks in the cuboid will be added to the selected track.");
                ChatUtil.sendMessage(player, "&7Use &c/ice track position delete &7to get a delete wand.");
            }
            case "delete" -> {
                if(args.length < 3) {
                    ChatUtil.sendError(player, "Usage: /ice track delete <name>");
                    return;
                }
                // No exists check is made here; the name goes straight to deleteTrack and the
                // success message is sent afterwards.
                plugin.getTrackManager().deleteTrack(args[2]);
                plugin.getTrackManager().saveTracks();
                ChatUtil.sendSuccess(player, "Track " + args[2] + " deleted.");
            }
            case "list" -> {
                ChatUtil.sendMessage(player, "&bAvailable Tracks:");
                if (plugin.getTrackManager().getTracks().isEmpty()) {
                    ChatUtil.sendMessage(player, "&7  (none)");
                }
                for (Track t : plugin.getTrackManager().getTracks()) {
                    // The tag compares names exactly, so only the track matching the player's
                    // current editing selection is marked.
                    String editing = plugin.getTrackManager().getEditingTrack(player.getUniqueId());
                    String tag = t.getName().equals(editing) ? " &a[selected]" : "";
                    ChatUtil.sendMessage(player, "&7- &f" + t.getName() + tag);
                }
            }
            case "position" -> handlePositionCommand(player, args);
            case "setup" -> handleSetupCommand(player, args);
            case "wand" -> {
                // Give add-wand explicitly
                if (plugin.getTrackManager().getEditingTrack(player.getUniqueId()) == null) {
                    ChatUtil.sendError(player, "No track selected. Use &b/ice track select <name> &cor &b/ice track create <name>&c first.");
                    return;
                }
                plugin.getTrackManager().setWandMode(player.getUniqueId(), TrackManager.WandMode.ADD);
                plugin.getTrackManager().clearWandSelection(player.getUniqueId());
                player.getInventory().addItem(TrackManager.getWandItem());
                ChatUtil.sendSuccess(player, "Given Track Selection Wand (Add mode).");
            }
            default -> ChatUtil.sendError(player, "Unknown track command. Use &b/ice help &cfor commands.");
        }
    }

    /**
     * By the time this runs, the caller has already checked admin permission; args[2] must be
     * "set" or "delete".
     */
    private void handlePositionCommand(Player player, String[] args) {
        if (args.length < 3) {
            ChatUtil.sendError(player, "Usage: /ice track position <set|delete>");
            return;
        }
        // Prefer the track being scanned, otherwise the one being edited
        String currentTrack = plugin.getTrackManager().getScanningTrack(player.getUniqueId());
        if (currentTrack == null) {
            currentTrack = plugin.getTrackManager().getEditingTrack(player.getUniqueId());
        }
        if (currentTrack == null) {
            ChatUtil.sendError(player, "No track selected. Use &b/ice track select <name> &cor &b/ice track create <name>&c first.");
            return;
        }
        Track track = plugin.getTrackManager().getTrack(currentTrack);
        // If the stored name no longer resolves to a track, the command ends here without any
        // message.
        if (track == null) return;

        switch (args[2].toLowerCase()) {
            case "set" -> {
                if (args.length < 4) {
                    ChatUtil.sendError(player, "Usage: /ice track position set <start|finish|path|checkpoint>");
                    return;
                }
                handlePositionSetCommand(player, args, track);
            }
            case "delete" -> {
                // Give delete wand
                plugin.getTrackManager().setWandMode(player.getUniqueId(), TrackManager.WandMode.DELETE);
                plugin.getTrackManager().clearWandSelection(player.getUniqueId());
                player.getInventory().addItem(TrackManager.getDeleteWandItem());
                ChatUtil.sendSuccess(player, "Delete wand given for track &b" + currentTrack + "&a!");
                ChatUtil.sendMessage(player, "&7Left-click = Pos1, Right-click = Pos2. Blocks in the cuboid will be &cremoved &7from the track.");
            }
            default -> ChatUtil.sendError(player, "Usage: /ice track position <set|delete> ...");
        }
    }

    private void handlePositionSetCommand(Player player, String[] args, Track track) {
        // The caller guarantees args[3] exists. There is no default branch, so an unknown position
        // type sends no reply.
        switch (args[3].toLowerCase()) {
            case "start" -> {
                // The player's current location is stored as the start, so admins stand at the
                // spot they want before running the command.
                track.setStartLocation(player.getLocation());
                plugin.getTrackManager().saveTracks();
                ChatUtil.sendSuccess(player, "Start position set for " + track.getName());

                // Setup wizard flow
                if (plugin.getTrackManager().getSetupState(player.getUniqueId()) == 1) {
                    plugin.getTrackManager().setSetupState(player.getUniqueId(), 2);
                    ChatUtil.sendMessage(player, plugin.getConfigManager().getMessage("wizard_step2"));
                    ChatUtil.sendClickableCommand(player, plugin.getConfigManager().getMessage("wizard_button_finish"), "/ice track position set finish");
                }
            }
            case "finish" -> {
                track.setFinishLocation(player.getLocation());
                plugin.getTrackManager().saveTracks();
                ChatUtil.sendSuccess(player, "Finish position set for " + track.getName());

                // Setup wizard flow
                if (plugin.getTrackManager().getSetupState(player.getUniqueId()) == 2) {
                    plugin.getTrackManager().setSetupState(player.getUniqueId(), 3);
                    ChatUtil.sendMessage(player, plugin.getConfigManager().getMessage("wizard_step3"));
                    ChatUtil.sendClickableCommand(player, plugin.getConfigManager().getMessage("wizard_button_scan"), "/ice track position set path start");
                }
            }
            case "path" -> {
                // args[4] must be "start" or "stop"; any other word matches neither branch and
                // does nothing.
                if (args.length < 5) {
                    ChatUtil.sendMessage(player, "Usage: /ice track position set path <start|stop>");
                    return;
                }
                if (args[4].equalsIgnoreCase("start")) {
                    // Scanning needs both ends set first; either missing location stops the
                    // command before any scanning state is recorded.
                    if (track.getStartLocation() == null || track.getFinishLocation() == null) {
                        ChatUtil.sendError(player, "Set start and finish locations first!");
                        return;
                    }
                    // Records the track name as this player's scanning track, which
                    // handlePositionCommand then prefers over the editing track.
                    plugin.getTrackManager().startScanning(player.getUniqueId(), track.getName());
                    ChatUtil.sendSuccess(player, "Track scanning started! Move on ice blocks.");

                    // At step 3 only the "done" button is offered; the step stays at 3 until path
                    // stop is run.
                    if (plugin.getTrackManager().getSetupState(player.getUniqueId()) == 3) {
                        ChatUtil.sendClickableCommand(player, plugin.getConfigManager().getMessage("wizard_button_done"), "/ice track position set path stop");
                    }
                } else if (args[4].equalsIgnoreCase("stop")) {
                    // Stop is sent without checking whether a scan was running, and the reply is
                    // the same either way.
                    plugin.getTrackManager().stopScanning(player.getUniqueId());
                    ChatUtil.sendSuccess(player, "Track scanning stopped.");

                    // Setup wizard flow
                    if (plugin.getTrackManager().getSetupState(player.getUniqueId()) == 3) {
                        // Resetting to 0 ends the wizard, so the step checks above no longer fire
                        // for this player.
                        plugin.getTrackManager().setSetupState(player.getUniqueId(), 0);
                        ChatUtil.sendMessage(player, plugin.getConfigManager().getMessage("wizard_done"));
                    }
                }
            }
            case "checkpoint" -> {
                if (args.length < 5) {
                    ChatUtil.sendError(player, "Usage: /ice track position set checkpoint <number>");
                    return;
                }
                try {
                    // Checkpoint numbers are 1-based for players but passed 0-based: "/ice track
                    // position set checkpoint 3" calls setCheckpoint(2, location).
                    int num = Integer.parseInt(args[4]);
                    track.setCheckpoint(num - 1, player.getLocation());
                    plugin.getTrackManager().saveTracks();
                    ChatUtil.sendSuccess(player, plugin.getConfigManager().getMessage("checkpoint_set")
                            .replace("%num%", String.valueOf(num))
                            .replace("%track%", track.getName()));
                } catch (NumberFormatException e) {
                    ChatUtil.sendError(player, "Invalid checkpoint number.");
                }
            }
        }
    }

    private void handleLeaderboardCommand(Player player, String[] args) {
        // Admin: /ice leaderboard remove <track> <1-10|all>
        if (args.length >= 2 && args[1].equalsIgnoreCase("remove")) {
            if (!player.hasPermission("elementrixice.admin")) {
                ChatUtil.sendError(player, "You don't have permission to manage leaderboards.");
                return;
            }
            if (args.length < 4) {
                ChatUtil.sendError(player, "Usage: /ice leaderboard remove <track> <1-10|all>");
                return;
            }
            String trackName = args[2];
            Track track = plugin.getTrackManager().getTrack(trackName);
            if (track == null) {
                ChatUtil.sendError(player, "Track '" + trackName + "' not found.");
                return;
            }
            String target = args[3].toLowerCase();
            // "all" is matched after lower-casing, so "ALL" also clears the whole leaderboard.
            if (target.equals("all")) {
                track.clearLeaderboard();
                plugin.getTrackManager().saveTracks();
                // The expansion may be absent, hence the null check; when present its cached data
                // for this track is invalidated after the save.
                if (plugin.getLeaderboardExpansion() != null) {
                    plugin.getLeaderboardExpansion().invalidateCache(trackName);
                }
                ChatUtil.sendSuccess(player, "Cleared all leaderboard entries for track &b" + trackName + "&a.");
            } else {
                int pos;
                try {
                    // The position is not range-checked here; the usage text gives 1 to 10, and
                    // removeBestTimeAt returns null when no entry sits at that position.
                    pos = Integer.parseInt(target);
                } catch (NumberFormatException e) {
                    ChatUtil.sendError(player, "Invalid position '" + target + "'. Use a number (1-10) or 'all'.");
                    return;
                }
                UUID removed = track.removeBestTimeAt(pos);
                // Saving and cache invalidation happen whether or not an entry was removed; only
                // the reply depends on the result.
                plugin.getTrackManager().saveTracks();
                if (plugin.getLeaderboardExpansion() != null) {
                    plugin.getLeaderboardExpansion().invalidateCache(trackName);
                }
                if (removed == null) {
                    ChatUtil.sendError(player, "No entry at position " + pos + " on track '" + trackName + "'.");
                } else {
                    String removedName = Bukkit.getOfflinePlayer(removed).getName();
                    ChatUtil.sendSuccess(player, "Removed #" + pos + " (&f" + removedName + "&a) from &b" + trackName + "&a leaderboard.");
                }
            }
            return;
        }

        // Standard: /ice leaderboard <track>
        if (args.length < 2) {
            ChatUtil.sendError(player, "Usage: /ice leaderboard <track>");
            return;
        }
        // Plain form: args[1] is the track name, and the not-found text comes from the config
        // message with %track% filled in.
        Track track = plugin.getTrackManager().getTrack(args[1]);
        if (track == null) {
            ChatUtil.sendError(player, plugin.getConfigManager().getMessage("error_track_not_found").replace("%track%", args[1]));
            return;
        }

        ChatUtil.sendMessage(player, "&bLeaderboard for &f" + track.getName() + "&b:");
        // The map is copied into a list so it can be sorted; ascending by value puts the smallest
        // millisecond time, the fastest run, first.
        List<Map.Entry<UUID, Long>> sorted = new ArrayList<>(track.getLeaderboards().entrySet());
        sorted.sort(Map.Entry.comparingByValue());

        int count = 1;
        for (Map.Entry<UUID, Long> entry : sorted) {
            // Stops after ten printed rows, matching the "top 10" promised in the help text.
            if (count > 10) break;
            String lbName = Bukkit.getOfflinePlayer(entry.getKey()).getName();
            // An offline player with no known name would print as null, so it is shown as
            // "Unknown".
            if (lbName == null) lbName = "Unknown";
            long ms = entry.getValue();
            // Prints minutes, seconds and tenths, with hundredths dropped. Example: 83456 ms gives
            // 83456 / 60000 = 1, (83456 / 1000) % 60 = 23 and (83456 % 1000) / 100 = 4, printed as
            // "01:23.4".
            String timeStr = String.format("%02d:%02d.%d",
                    ms / 60000, (ms / 1000) % 60, (ms % 1000) / 100);
            ChatUtil.sendMessage(player, "&7" + count + ". &f" + lbName + " &8- &b" + timeStr);
            count++;
        }
        // Checked after the loop, so an empty board prints only the header and this line.
        if (sorted.isEmpty()) {
            ChatUtil.sendMessage(player, "&7No times recorded yet.");
        }
    }

    private void handlePlayCommand(Player player, String[] args) {
        // Without the play permission the command ends silently, with no error message.
        if (!player.hasPermission("elementrixice.play")) return;
        if (args.length < 2) { ChatUtil.sendMessage(player, "Usage: /ice play <track>"); return; }
        Track track = plugin.getTrackManager().getTrack(args[1]);
        if (track == null) { ChatUtil.sendError(player, "Track not found."); return; }
        // A player already in any session cannot start a second one; only then is the solo session
        // started.
        if (plugin.getSessionManager().isInSession(player)) {
            ChatUtil.sendError(player, "You are already in a game!");
            return;
        }
        plugin.getSessionManager().startSoloSession(player, track);
    }

    private void handleDuelCommand(Player player, String[] args) {
        if (!player.hasPermission("elementrixice.play")) return;
        if (args.length < 2) { ChatUtil.sendMessage(player, "Usage: /ice duel <player|accept|deny> [track|player]"); return; }
        // "accept" and "deny" are matched before a player name, so a player with either of those
        // names cannot be challenged this way.
        if (args[1].equalsIgnoreCase("accept")) {
            if (args.length < 3) { ChatUtil.sendError(player, "Usage: /ice duel accept <player>"); return; }
            // For accept and deny, args[2] names the player who sent the challenge, looked up
            // among online players; the receiving player is the one running the command.
            Player sender = Bukkit.getPlayer(args[2]);
            if (sender == null) { ChatUtil.sendError(player, "Player " + args[2] + " not found."); return; }
            plugin.getDuelManager().acceptRequest(player, sender);
        } else if (args[1].equalsIgnoreCase("deny")) {
            if (args.length < 3) { ChatUtil.sendError(player, "Usage: /ice duel deny <player>"); return; }
            Player sender = Bukkit.getPlayer(args[2]);
            if (sender == null) { ChatUtil.sendError(player, "Player " + args[2] + " not found."); return; }
            plugin.getDuelManager().denyRequest(player, sender);
        } else {
            if (args.length < 3) { ChatUtil.sendMessage(player, "Usage: /ice duel <player> <track>"); return; }
            // Both lookups run before either is checked, and a missing player is reported before a
            // missing track.
            Player target = Bukkit.getPlayer(args[1]);
            Track track = plugin.getTrackManager().getTrack(args[2]);
            if (target == null) { ChatUtil.sendError(player, "Player not found."); return; }
            if (track == null) { ChatUtil.sendError(player, "Track not found."); return; }
            plugin.getDuelManager().sendRequest(player, target, track);
        }
    }

    private void handleQuitCommand(Player player) {
        if (plugin.getSessionManager().isInSession(player)) {
            // getSession is called only after isInSession returned true, and the session itself
            // handles the player leaving.
            plugin.getSessionManager().getSession(player).handleQuit(player);
            ChatUtil.sendSuccess(player, "You quit the game.");
        } else {
            ChatUtil.sendError(player, "You are not in a game.");
        }
    }

    private void handleSetLobby(Player player) {
        // Like play, this ends silently without the admin permission.
        if (!player.hasPermission("elementrixice.admin")) return;
        plugin.getConfigManager().setLobby(player.getLocation());
        ChatUtil.sendSuccess(player, "Lobby position set.");
    }

    private void handleReload(Player player) {
        if (!player.hasPermission("elementrixice.admin")) {
            ChatUtil.sendError(player, "You don't have permission to reload the plugin.");
            return;
        }
        // The plugin config is reloaded first, then tracks are loaded again from storage by the
        // track manager.
        plugin.reloadConfig();
        plugin.getTrackManager().loadTracks();
        ChatUtil.sendSuccess(player, "&bQuavirenIce&a config and tracks reloaded successfully.");
    }

    private void sendHelp(Player player) {
        ChatUtil.sendMessage(player, "&b&lice boating &7- Help");
        ChatUtil.sendMessage(player, "&7/ice play <track> &8- &fStart solo play");
        ChatUtil.sendMessage(player, "&7/ice duel <player> <track> &8- &fChallenge a player");
        ChatUtil.sendMessage(player, "&7/ice leaderboard <track> &8- &fView top 10 times");
        ChatUtil.sendMessage(player, "&7/ice quit &8- &fExit current game");
        ChatUtil.sendMessage(player, "&7/ice help &8- &fShow this menu");
        // The admin section, and the blank line separating it, are shown only to players with the
        // admin permission.
        if (player.hasPermission("elementrixice.admin")) {
            ChatUtil.sendMessage(player, "");
            ChatUtil.sendMessage(player, "&b&lAdmin Commands:");
            ChatUtil.sendMessage(player, "&7/ice track setup <name> &8- &fInteractive setup wizard");
            ChatUtil.sendMessage(player, "&7/ice track create <name> &8- &fCreate a new track");
            ChatUtil.sendMessage(player, "&7/ice track select <name> &8- &fSelect a track to edit (gives Add wand)");
            ChatUtil.sendMessage(player, "&7/ice track list &8- &fList all tracks");
            ChatUtil.sendMessage(player, "&7/ice track position set <start|finish|path|checkpoint> &8- &fConfigure track");
            ChatUtil.sendMessage(player, "&7/ice track position delete &8- &fGive eraser wand to remove path area");
            ChatUtil.sendMessage(player, "&7/ice leaderboard remove <track> <1-10|all> &8- &fRemove score(s)");
            ChatUtil.sendMessage(player, "&7/ice setlobby &8- &fSet lobby position");
            ChatUtil.sendMessage(player, "&7/ice reload &8- &fReload config & tracks");
        }
    }

    /**
     * Reached only through the track branch, so admin permission is already checked. Unlike
     * create, it reuses an existing track instead of refusing it.
     */
    private void handleSetupCommand(Player player, String[] args) {
        if (args.length < 3) {
            ChatUtil.sendError(player, "Usage: /ice track setup <name>");
            return;
        }
        String name = args[2];
        if (!plugin.getTrackManager().exists(name)) {
            // No saveTracks call happens here; the start and finish steps save when they run.
            plugin.getTrackManager().createTrack(name);
        }
        plugin.getTrackManager().setEditingTrack(player.getUniqueId(), name);
        // Step 1 makes the next "position set start" advance the wizard; running setup again
        // restarts at 1 even mid-wizard.
        plugin.getTrackManager().setSetupState(player.getUniqueId(), 1);
        // Give the add-wand on setup start
        plugin.getTrackManager().setWandMode(player.getUniqueId(), TrackManager.WandMode.ADD);
        plugin.getTrackManager().clearWandSelection(player.getUniqueId());
        player.getInventory().addItem(TrackManager.getWandItem());
        ChatUtil.sendMessage(player, plugin.getConfigManager().getMessage("wizard_start").replace("%track%", name));
        ChatUtil.sendMessage(player, "&7You have been given the &bTrack Selection Wand&7 (Blaze Rod).");
        ChatUtil.sendMessage(player, "&7After setting start, left-click and right-click two blocks to select the track area.");
        ChatUtil.sendMessage(player, "&7The ice path inside that area will be &aauto-detected &7and saved.");
        ChatUtil.sendMessage(player, "");
        ChatUtil.sendMessage(player, plugin.getConfigManager().getMessage("wizard_step1"));
        // The button runs the start command for the player, which moves the wizard to step 2.
        ChatUtil.sendClickableCommand(player, plugin.getConfigManager().getMessage("wizard_button_start"), "/ice track position set start");
    }
}

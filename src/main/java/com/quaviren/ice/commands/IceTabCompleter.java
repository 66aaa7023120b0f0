/*
 * Supplies tab-completion suggestions for the plugin's command by branching on how many words have
 * been typed and on the earlier words, then keeps only suggestions that start with the word
 * currently being typed. Track names come from the plugin's track manager and player names from
 * the online list. Admin-only subcommands are offered only to senders holding elementrixice.admin;
 * the rest are fixed word lists.
 */
package com.quaviren.ice.commands;

import com.quaviren.ice.QuavirenIce;
import com.quaviren.ice.model.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IceTabCompleter implements TabCompleter {
    /**
     * Read on every completion call, so track-name suggestions always reflect the tracks that
     * exist at that moment.
     */
    private final QuavirenIce plugin;

    public IceTabCompleter(QuavirenIce plugin) {
        this.plugin = plugin;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Each branch appends to this list; an argument count or first word with no matching
        // branch leaves it empty, so nothing is suggested.
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            completions.addAll(Arrays.asList("play", "duel", "quit", "leaderboard", "help"));
            // The permission here only hides admin subcommands from the list; it does not stop a
            // sender from typing them.
            if (sender.hasPermission("elementrixice.admin")) {
                completions.addAll(Arrays.asList("track", "setlobby", "reload"));
            }
        } else if (args.length == 2) {
            // Lower-cased so "PLAY" or "Play" match the same case; an unrecognised first word hits
            // no case and adds nothing.
            switch (args[0].toLowerCase()) {
                case "play":
                    completions.addAll(plugin.getTrackManager().getTracks().stream().map(Track::getName).collect(Collectors.toList()));
                    break;
                case "duel":
                    // The second word of duel is either a target player or a reply to a pending
                    // duel, so names and accept/deny are offered together.
                    completions.addAll(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()));
                    completions.add("accept");
                    completions.add("deny");
                    break;
                case "track":
                    if (sender.hasPermission("elementrixice.admin")) {
                        completions.addAll(Arrays.asList("create", "select", "delete", "list", "position", "setup", "wand"));
                    }
                    break;
                case "leaderboard":
                    // Only "remove" is admin-only; track names are offered to everyone as the
                    // second word of leaderboard.
                    if (sender.hasPermission("elementrixice.admin")) {
                        completions.add("remove");
                    }
                    completions.addAll(plugin.getTrackManager().getTracks().stream().map(Track::getName).collect(Collectors.toList()));
                    break;
            }
        } else if (args.length == 3) {
            if (args[0].equalsIgnoreCase("track") && args[1].equalsIgnoreCase("position")) {
                completions.add("set");
                completions.add("delete");
            } else if (args[0].equalsIgnoreCase("track") && (args[1].equalsIgnoreCase("select") || args[1].equalsIgnoreCase("delete") || args[1].equalsIgnoreCase("setup"))) {
                completions.addAll(plugin.getTrackManager().getTracks().stream().map(Track::getName).collect(Collectors.toList()));
            } else if (args[0].equalsIgnoreCase("duel")) {
                 // Track names are offered for any second word of duel, including after accept or
                 // deny.
                 completions.addAll(plugin.getTrackManager().getTracks().stream().map(Track::getName).collect(Collectors.toList()));
            } else if (args[0].equalsIgnoreCase("leaderboard") && args[1].equalsIgnoreCase("remove") && sender.hasPermission("elementrixice.admin")) {
                completions.addAll(plugin.getTrackManager().getTracks().stream().map(Track::getName).collect(Collectors.toList()));
            }
        } else if (args.length == 4) {
            // Only the first and third words are compared, so the second word is not checked here.
            if (args[0].equalsIgnoreCase("track") && args[2].equalsIgnoreCase("set")) {
                 completions.addAll(Arrays.asList("start", "finish", "path", "checkpoint"));
            } else if (args[0].equalsIgnoreCase("leaderboard") && args[1].equalsIgnoreCase("remove") && sender.hasPermission("elementrixice.admin")) {
                // Offers ranks 1 through 10 or "all" for leaderboard removal.
                completions.addAll(Arrays.asList("all", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"));
            }
        } else if (args.length == 5) {
            // Only the fourth word is compared, so "path" in that position yields start/stop
            // whatever the earlier words are.
            if (args[3].equalsIgnoreCase("path")) {
                completions.addAll(Arrays.asList("start", "stop"));
            }
        }
        
        // The word being typed is the last element; matching is a case-insensitive prefix test, so
        // with "pl" typed only "play" survives, and an empty last word keeps every suggestion.
        String lastArg = args[args.length - 1];
        return completions.stream()
            .filter(s -> s.toLowerCase().startsWith(lastArg.toLowerCase()))
            .collect(Collectors.toList());
    }
}

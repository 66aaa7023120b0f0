// Stand-in for PlaceholderAPI's PlaceholderExpansion: what an expansion answers, and its
// registration with the running PlaceholderAPI.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() { return false; }

    public boolean canRegister() { return true; }

    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** False when PlaceholderAPI is absent, the expansion refuses, or its identifier is taken. */
    public boolean register() {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
        return papi != null && canRegister() && papi.register(this);
    }
}

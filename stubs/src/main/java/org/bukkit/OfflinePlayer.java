// Stand-in for Bukkit's OfflinePlayer: a player the server may know by UUID; the name is null for
// one who never joined.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}

/*
 * Turns ampersand colour-coded text into Adventure components and sends them with the prefix from
 * the config manager. Error and success messages insert &c or &a between the prefix and the text,
 * so the message takes that colour whatever colour the prefix ends with.
 */
package com.quaviren.ice.util;

import com.quaviren.ice.QuavirenIce;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChatUtil {

    public static void sendMessage(CommandSender sender, String message) {
        String prefix = QuavirenIce.getInstance().getConfigManager().getPrefix();
        sender.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(prefix + message));
    }

    public static void sendError(CommandSender sender, String message) {
        String prefix = QuavirenIce.getInstance().getConfigManager().getPrefix();
        sender.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(prefix + "&c" + message));
    }

    public static void sendSuccess(CommandSender sender, String message) {
        String prefix = QuavirenIce.getInstance().getConfigManager().getPrefix();
        sender.sendMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(prefix + "&a" + message));
    }

    public static void sendClickableCommand(Player player, String message, String command) {
        String prefix = QuavirenIce.getInstance().getConfigManager().getPrefix();
        // Click and hover events are attached to the whole component, so clicking the prefix also
        // runs the command; the hover shows the exact command.
        Component component = LegacyComponentSerializer.legacyAmpersand().deserialize(prefix + message)
                .clickEvent(ClickEvent.runCommand(command))
                .hoverEvent(HoverEvent.showText(Component.text("Click to run: " + command)));
        
        player.sendMessage(component);
    }

    public static Component format(String message) {
        // Unlike the send methods, this adds no prefix and sends nothing.
        return LegacyComponentSerializer.legacyAmpersand().deserialize(message);
    }
}

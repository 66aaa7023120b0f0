// Stand-in for Bukkit's Color: an RGB colour.
package org.bukkit;

/**
 * Bukkit's getters and fromRGB are absent here.
 */
public final class Color {
    public static final Color AQUA = new Color(0x00FFFF);
    public static final Color BLUE = new Color(0x0000FF);
    public static final Color WHITE = new Color(0xFFFFFF);
    public static final Color LIME = new Color(0x00FF00);
    public static final Color YELLOW = new Color(0xFFFF00);

    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }
}

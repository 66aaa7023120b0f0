package com.quaviren.ice.util;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.util.Vector;

/**
 * Finish-line celebrations.
 */
public class FireworkUtil {

    private static final Color[] COLORS = {Color.AQUA, Color.BLUE, Color.WHITE, Color.LIME, Color.YELLOW};

    /**
     * Launches the rockets evenly on a circle of radius 3 around the location, each with a large
     * burst in two colours taken in turn from the palette.
     */
    public static void launchCelebration(Location center, int count) {
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            Location spot = center.clone().add(new Vector(Math.cos(angle) * 3, 1, Math.sin(angle) * 3));
            Firework firework = (Firework) center.getWorld().spawnEntity(spot, EntityType.FIREWORK);
            FireworkMeta meta = firework.getFireworkMeta();
            meta.addEffect(FireworkEffect.builder()
                    .with(FireworkEffect.Type.BALL_LARGE)
                    .withColor(COLORS[i % COLORS.length], COLORS[(i + 1) % COLORS.length])
                    .build());
            meta.setPower(1);
            firework.setFireworkMeta(meta);
        }
    }
}

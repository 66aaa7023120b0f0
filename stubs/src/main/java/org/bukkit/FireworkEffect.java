// Stand-in for Bukkit's FireworkEffect: one burst of a rocket, made by its builder.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
    /**
     * Bukkit also has CREEPER, plus flicker, trail and fade colours, none of which are here.
     */
    public enum Type { BALL, BALL_LARGE, STAR, BURST }

    private final Type type;
    private final List<Color> colors;

    private FireworkEffect(Type type, List<Color> colors) { this.type = type; this.colors = colors; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();

        public Builder with(Type type) { this.type = type; return this; }

        public Builder withColor(Color... more) { colors.addAll(List.of(more)); return this; }

        public FireworkEffect build() {
            if (colors.isEmpty()) throw new IllegalStateException("A firework effect needs a colour");
            return new FireworkEffect(type, new ArrayList<>(colors));
        }
    }
}

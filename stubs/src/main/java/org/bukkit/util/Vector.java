// Stand-in for Bukkit's Vector: a mutable 3D vector; equal by coordinates, so it works as a set key.
package org.bukkit.util;

import java.util.Objects;

public class Vector implements Cloneable {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public Vector(int x, int y, int z) { this((double) x, (double) y, (double) z); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }

    public Vector normalize() { return multiply(1 / length()); }

    @Override
    public Vector clone() { return new Vector(x, y, z); }

    @Override
    public boolean equals(Object o) {
        // Exact comparison here; Bukkit's Vector treats coordinates within a small epsilon as
        // equal.
        return o instanceof Vector v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(x, y, z); }
}

package com.ralvotia.cube2d.server;

/**
 * Damage tier constants passed to combat.damage, from none (0) up to highest (5).
 */
public final class Tier
{
    public static int highest;
    public static int high;
    public static int medium;
    public static int low;
    public static int lowest;
    public static int none;

    static {
        highest = 5;
        high = 4;
        medium = 3;
        low = 2;
        lowest = 1;
        none = 0;
    }
}

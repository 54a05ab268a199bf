package com.ralvotia.cube2d.server;

/**
 * Causes of a player's damage, passed to combat.damage and kept in PlayerState.damageType; each
 * indexes DeathHandler's death messages.
 */
public final class Tier
{
    public static int playerAttack;
    public static int corruptionBossAttack;
    public static int voidFall;
    public static int lava;
    public static int endBossAttack;
    public static int none;

    static {
        playerAttack = 5;
        corruptionBossAttack = 4;
        voidFall = 3;
        lava = 2;
        endBossAttack = 1;
        none = 0;
    }
}
